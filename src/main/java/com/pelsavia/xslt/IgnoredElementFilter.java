/*
 * Filters a SAX event stream, dropping every element whose path of local names matches a
 * registered ignored path, together with its whole subtree, and forwarding the rest downstream.
 * addIgnoredPath must be called before parsing; it indexes each path, zeroes its counter and
 * derives the conditional paths whose text values gate ignoring. During parsing, startElement and
 * endElement keep elementStack in step with the document, characters stores the text of
 * conditional paths in textValues, and the ignoring flag stops forwarding until the ignored root
 * ends. Afterwards buildReport, getNamespaces and getElapsedSeconds report skip counts, seen
 * namespace URIs and parse time.
 */
package com.pelsavia.xslt;

import com.pelsavia.xslt.common.ElementPath;
import com.pelsavia.xslt.common.LogUtil;
import com.pelsavia.xslt.common.PathElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

public class IgnoredElementFilter extends XMLFilterImpl
{
   public float getElapsedSeconds()
   {
      // durationMillis is set only in endDocument, so this is 0 until a parse completes; 2500 ms
      // gives 2.5.
      return durationMillis / 1000F;
   }

   public void addIgnoredPath(ElementPath ignoredElementPath)
   {
      // The buildPath(-1, false) key is shared by ignoredPaths and pathCounts, so registering an
      // equal path again replaces the entry and resets its count to 0.
      String pathToIndex = ignoredElementPath.buildPath(-1, false);
      ignoredPaths.put(pathToIndex, ignoredElementPath);
      pathCounts.put(pathToIndex, 0);
      registerConditionalPaths(ignoredElementPath);
   }

   /**
    * For each path element that carries a condition, registers the path prefix up to and including
    * that element plus the condition's element name; for A/B[C='x']/D the condition on B yields
    * A/B/C. characters records text only at such paths, so conditions can be evaluated later.
    */
   private void registerConditionalPaths(ElementPath ignoredElementPath)
   {
      int currentIndex = 0;

      for (PathElement ignoredElement : ignoredElementPath.getElements())
      {
         if (ignoredElement.hasCondition())
         {
            ElementPath conditionalElementPath = new ElementPath();

            // Using i <= currentIndex copies the conditional element itself, so the new path keeps
            // its condition for conditionsSatisfied to read.
            for (int i = 0; i <= currentIndex; i++)
               conditionalElementPath.addElement(ignoredElementPath.getElements().get(i));

            conditionalElementPath.addElement(new PathElement(ignoredElement.getCondition().getElementName()));
            conditionalPaths.put(conditionalElementPath.buildPath(-1, false), conditionalElementPath);
         }

         currentIndex++;
      }
   }

   /**
    * Lists each registered path with its skip count, one per line, with the path padded to 70
    * characters; HashMap iteration means the line order is not fixed.
    */
   public String buildReport()
   {
      StringBuilder result = new StringBuilder();

      for (String path : pathCounts.keySet())
      {
         ElementPath ignoredElementPath = ignoredPaths.get(path);

         if (ignoredElementPath != null)
         {
            result.append(LogUtil.padRight(ignoredElementPath.buildPath(-1, true), ' ', 70));
            result.append(" : ");
            result.append(pathCounts.get(path).toString());
            result.append(LogUtil.lineSeparator);
         }
         else
         {
            result.append(path);
            result.append(" : ");
            result.append(pathCounts.get(path).toString());
            result.append(LogUtil.lineSeparator);
         }
      }

      return result.toString();
   }

   /**
    * Joins elementStack with '/' and drops the trailing separator, so a stack of A, B gives "A/B";
    * an empty stack gives "".
    */
   private String getCurrentPath()
   {
      if (elementStack.isEmpty())
         return "";

      StringBuilder visitedElements = new StringBuilder();

      for (String elementName : elementStack)
      {
         visitedElements.append(elementName);
         visitedElements.append('/');
      }

      visitedElements.deleteCharAt(visitedElements.length() - 1);

      return visitedElements.toString();
   }

   /**
    * Tests whether localName, as a child of the current stack, completes an ignored path: the
    * lengths must be equal and every name must match ignoring case. Only names are compared;
    * conditions are checked separately by conditionsSatisfied.
    */
   private boolean matchesIgnoredPath(String localName)
   {
      /*
       * Matching of ignored paths is not namespace-aware.
       */

      try
      {
         // The name is pushed temporarily so the stack can be compared as the candidate path; the
         // pop in finally restores the stack on every return.
         elementStack.add(localName);

         for (ElementPath ignoredElementPath : ignoredPaths.values())
         {
            boolean matchFound = true;
            int currentIndex = 0;

            if (elementStack.size() != ignoredElementPath.getElements().size())
            {
               matchFound = false;
            }
            else
            {
               for (PathElement ignoredElement : ignoredElementPath.getElements())
               {
                  if (!elementStack.get(currentIndex).equalsIgnoreCase(ignoredElement.getName()))
                  {
                     matchFound = false;
                     break;
                  }

                  currentIndex++;
               }
            }

            if (matchFound)
               return true;
         }

         return false;
      }
      finally
      {
         elementStack.remove(elementStack.size() - 1);
      }
   }

   /**
    * Returns false if any registered condition, across all conditional paths, has a recorded text
    * value that does not match; conditions whose element has not been seen yet count as satisfied.
    */
   private boolean conditionsSatisfied()
   {
      String currentValue = null;

      for (ElementPath conditionalElementPath : conditionalPaths.values())
      {
         int currentIndex = 0;

         for (PathElement conditionalElement : conditionalElementPath.getElements())
         {
            if (conditionalElement.hasCondition())
            {
               currentValue = textValues.get(conditionalElementPath.buildPath(currentIndex, false) + "/" + conditionalElement.getCondition().getElementName());

               // a null value means the condition has not yet been parsed
               if (currentValue != null && !conditionalElement.getCondition().matches(currentValue))
                  return false;
            }

            currentIndex++;
         }
      }

      return true;
   }

   /**
    * Uses the same name comparison as matchesIgnoredPath, but against the stack as it stands,
    * since characters runs after startElement has pushed the current element.
    */
   private boolean matchesConditionalPath()
   {
      /*
       * Matching of conditional paths is not namespace-aware.
       */

      for (ElementPath ignoredElementPath : conditionalPaths.values())
      {
         if (ignoredElementPath.getElements().size() == elementStack.size())
         {
            boolean match = true;
            int index = 0;

            for (String visitedElement : elementStack)
            {
               if (!ignoredElementPath.getElements().get(index).getName().equalsIgnoreCase(visitedElement))
               {
                  match = false;
                  break;
               }

               index++;
            }

            if (match)
               return true;
         }
      }

      return false;
   }

   @Override
   public void startDocument() throws SAXException
   {
      startTime = System.currentTimeMillis();
      super.startDocument();
   }

   @Override
   public void endDocument() throws SAXException
   {
      super.endDocument();
      durationMillis = System.currentTimeMillis() - startTime;
   }

   /**
    * Dropping ignorable whitespace keeps it out of the output entirely.
    */
   @Override
   public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
   {
      // NO-OP
   }

   @Override
   public void characters(char[] ch, int start, int length) throws SAXException
   {
      // Text inside an ignored subtree is neither buffered nor recorded, so a condition element
      // inside it never sets a value.
      if (!ignoring)
      {
         // The text is buffered instead of forwarded; endElement emits the trimmed buffer in one
         // characters call.
         textBuffer.append(ch, start, length);

         /*
          * Preserve element value if the current path matches one
          * defined by a conditional (<attr>[&lt;X&gt;&#61;&apos;value&apos;]).
          * This is only done to enable conditions to be evaluated.
          */

         String s = new String(ch, start, length).trim();

         if (s.length() > 0)
         {
            if (matchesConditionalPath())
               textValues.put(getCurrentPath(), s);
         }
      }
   }

   @Override
   public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException
   {
      // The URI is recorded even for ignored elements, so getNamespaces covers the whole input.
      namespaces.add(uri);
      // Clearing here discards any text that preceded this child inside its parent.
      textBuffer.setLength(0);

      if (!ignoring)
      {
         // This is only consulted when not already ignoring, so descendants of an ignored element
         // are never matched or counted; enterElement may set ignoring, hence the second check.
         enterElement(localName);

         if (!ignoring)
            super.startElement(uri, localName, name, atts);
      }

      // The push comes after enterElement because matchesIgnoredPath pushes the name itself; the
      // stack is kept even while ignoring so that endElement can spot the end of the ignored root.
      elementStack.add(localName);
   }

   @Override
   public void endElement(String uri, String localName, String name) throws SAXException
   {
      // The pop comes first; in the ignoring branch matchesIgnoredPath pushes localName back, so
      // it compares the full path of the closing element.
      elementStack.remove(elementStack.size() - 1);

      if (!ignoring)
      {
         String s = textBuffer.toString().trim();

         if (s.length() > 0)
            super.characters(s.toCharArray(), 0, s.length());

         super.endElement(uri, localName, name);
      }
      else
      {
         /*
          * Since enterElement() is NOT called for ignored path we need to 
          * check if we left the root of the ignored element path.
          * If so, set ignoring to false.
          */

         if (matchesIgnoredPath(localName))
            ignoring = false;
      }
   }

   /**
    * Sets ignoring and bumps the element's count when its path matches an ignored path and all
    * recorded conditions hold. The count is keyed by the parent path plus localName, e.g. "A/B"
    * for B under A, and is only updated for keys created in addIgnoredPath.
    */
   private void enterElement(String localName)
   {
      ignoring = false;

      if (matchesIgnoredPath(localName) && conditionsSatisfied())
      {
         ignoring = true;

         String currentPath = getCurrentPath() + "/" + localName;
         Integer count = pathCounts.get(currentPath);

         if (count != null)
            pathCounts.put(currentPath, count + 1);
      }
   }

   /**
    * Returns one URI per line, in HashSet order.
    */
   public String getNamespaces()
   {
      StringBuilder sb = new StringBuilder();

      for (String uri : namespaces)
      {
         sb.append(uri);
         sb.append(LogUtil.lineSeparator);
      }

      return sb.toString();
   }

   /**
    * Local names of the open elements, outermost first.
    */
   private List<String> elementStack = new ArrayList<String>();

   /**
    * True from the start of a matched element until its end tag; while it is set, no events reach
    * the downstream handler.
    */
   private boolean ignoring = false;
   private Map<String, ElementPath> ignoredPaths = new HashMap<String, ElementPath>();

   private Map<String, ElementPath> conditionalPaths = new HashMap<String, ElementPath>();
   /**
    * Last non-blank text per conditional path, keyed by the actual element names joined with '/'.
    */
   private Map<String, String> textValues = new HashMap<String, String>();

   /**
    * Skip counts per registered path key, starting at 0.
    */
   private Map<String, Integer> pathCounts = new HashMap<String, Integer>();

   private long startTime = 0;
   private long durationMillis = 0;

   private Set<String> namespaces = new HashSet<String>();

   // Used to preserve element text until we start next element
   private StringBuilder textBuffer = new StringBuilder();
}
