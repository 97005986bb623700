/*
 * Forwards notebook-topic and note calls from a Xalan stylesheet to one NotebookExporter, passing
 * each argument through unchanged. The add methods for topics and for project, WBS and activity
 * notes, and the matching count and node-list getters, all go to that exporter, which is the only
 * state the delegate holds.
 */
package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.NodeList;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to a NotebookExporter instance.
 */
public class NoteMappingsDelegate {

    /**
     * Set once by either constructor and never replaced, so every method works on the same
     * exporter.
     */
    private NotebookExporter noteMappings = null;

    public NoteMappingsDelegate() {
        noteMappings = new NotebookExporter();
    }

    /**
     * Passes the context and logger given at construction to the exporter; the no-argument
     * constructor builds it without them.
     */
    public NoteMappingsDelegate(ExpressionContext context, Logger logger) {
        noteMappings = new NotebookExporter(context, logger);
    }

    public void addNotebookTopic(ExpressionContext context, int subjectArea, String name) {
        noteMappings.setNotebookTopicName(context, subjectArea, name);
    }

    public NodeList getNotebookTopicNodeList(ExpressionContext context) {
        return noteMappings.getNotebookTopics(context);
    }

    public void addProjectNoteNode(ExpressionContext context, int projectObjectId, String note) {
        noteMappings.addProjectNote(context, projectObjectId, note);
    }

    public void addWbsNoteNode(ExpressionContext context, int projectObjectId, int mspUID, String note) {
        noteMappings.addWbsNote(context, projectObjectId, mspUID, note);
    }

    /**
     * Takes no project object id, unlike the project and WBS note adds; only the task UID and the
     * note text are forwarded.
     */
    public void addActivityNoteNode(ExpressionContext context, int mspUID, String note) {
        noteMappings.addActivityNote(context, mspUID, note);
    }

    public int getProjectNoteNodeListLength(ExpressionContext context) {
        return noteMappings.getProjectNoteCount(context);
    }

    public NodeList getProjectNoteNodeList(ExpressionContext context) {
        return noteMappings.getProjectNotes(context);
    }

    public int getWbsNoteNodeListLength(ExpressionContext context) {
        return noteMappings.getWbsNoteCount(context);
    }

    public NodeList getWbsNoteNodeList(ExpressionContext context) {
        return noteMappings.getWbsNotes(context);
    }

    public int getActivityNoteNodeListLength(ExpressionContext context) {
        return noteMappings.getActivityNoteCount(context);
    }

    public NodeList getActivityNoteNodeList(ExpressionContext context) {
        return noteMappings.getActivityNotes(context);
    }
}
