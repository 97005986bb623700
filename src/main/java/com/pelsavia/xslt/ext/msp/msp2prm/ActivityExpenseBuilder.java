/*
 * Turns per-task fixed costs into standalone ActivityExpense DOM elements for an XSLT transform
 * run by Xalan, which calls the public methods as extension functions and passes its expression
 * context. Each addExpense call works out actual and remaining cost from the start, percent
 * complete and accrual method, builds one element with eleven child fields, numbers it from a
 * per-instance counter and appends it to an in-memory list. One private document creates the
 * elements but never attaches them; the stylesheet reads them back through getExpenseCount and
 * getExpenseNodes, which expose that same list.
 */
package com.pelsavia.xslt.ext.msp.msp2prm;

import com.pelsavia.integration.client.bo.enm.AccrualType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityExpenseBuilder
{
	/**
	 * Stays null when the no-argument constructor is used, so initDocument failures then go to the
	 * stack trace instead of a log.
	 */
	private Logger logger = null;

	/**
	 * Holds every element built by addExpense, in call order; getExpenseNodes hands out this same
	 * instance, so later additions also show up in a list already returned.
	 */
	private final ExpenseNodeList expenseNodes = new ExpenseNodeList();

	// --
	private Document document = null;

	/**
	 * Counter for the ObjectId child: the first expense gets 1, the next 2, and so on, so ids are
	 * unique only within one builder.
	 */
	private int nextObjectId = 1;

	public ActivityExpenseBuilder()
	{
		super();

		// -- init the xml document ---
		this.initDocument();
	}

	/**
	 * The context argument is unused; the logger is stored before initDocument runs so that a
	 * parser setup failure can be logged.
	 */
	public ActivityExpenseBuilder(ExpressionContext context, Logger logger)
	{
		super();

		// -- set the logger ---
		this.logger = logger;

		// -- init the xml document ---
		this.initDocument();
	}

	/**
	 * Creates the empty document that serves as factory for every element; on failure the
	 * exception is only reported and document stays null.
	 */
	private void initDocument()
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			this.document = db.newDocument();
		}
		catch (Exception e)
		{
			if (this.logger != null)
			{
				this.logger.log(Level.SEVERE, e.getMessage());
			}
			else
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Code 1 maps to start, 2 to end and 3 to uniform; any other code also gives uniform, which
	 * matches the prorated default branch in calculateActualCost.
	 */
	protected String getAccrualTypeName(int mspAccrualType)
	{
		switch (mspAccrualType)
		{
		case 1:
			return AccrualType.START_OF_ACTIVITY.getDescription();

		case 2:
			return AccrualType.END_OF_ACTIVITY.getDescription();

		case 3:
			return AccrualType.UNIFORM_OVER_ACTIVITY.getDescription();

		default:
			return AccrualType.UNIFORM_OVER_ACTIVITY.getDescription();
		}
	}

	/**
	 * Returns how much of the fixed cost counts as spent: 0 without an actual start, whatever the
	 * other inputs. Start-accrued cost (1) is fully spent once started, and end-accrued cost (2)
	 * only at exactly 100 percent. Everything else is prorated, e.g. 1200 at 25 percent gives 1200
	 * * 25 / 100 = 300.
	 */
	protected double calculateActualCost(double fixedCost, boolean hasActualStart, int percentComplete,
			int fixedCostAccrual)
	{
		double result = 0;

		// -- if no actual start then obviously, no cost ---
		if (!hasActualStart)
		{
			return result;
		}

		// -- figure out the expense curve ---
		switch (fixedCostAccrual)
		{
		// -- start of activity ---
		case 1:
			result = fixedCost;
			break;

		// -- end of activity ---
		case 2:
			if (percentComplete == 100)
			{
				result = fixedCost;
			}
			break;

		// -- prorated ---
		default:
			result = fixedCost * percentComplete / 100d; // -- reduce by percent complete ---
			break;
		}
		// -- all done --
		return result;
	}

	public void addExpense(ExpressionContext context, int projectObjectId, int mspUID, String mspName,
			String mspActualStart, int mspPercentComplete, double mspFixedCost, int mspFixedCostAccrual)
	{
		/*-
		Contents of the expense node:
		---------------------------
			<AccrualType>Uniform Over Activity</AccrualType>
			<ActivityObjectId>10255</ActivityObjectId>
			<ActualCost>0</ActualCost>
			<AutoComputeActuals>0</AutoComputeActuals>
			<ExpenseItem>Fly to Honduras - (cost)</ExpenseItem>
			<ObjectId>2</ObjectId>
			<PlannedCost>1200</PlannedCost>
			<PlannedUnits>1</PlannedUnits>
			<PricePerUnit>1200</PricePerUnit>
			<ProjectObjectId>1221</ProjectObjectId>
			<RemainingCost>1200</RemainingCost>
		 */
		// -- setup the expense node ---
		Node expenseNode = this.document.createElement("ActivityExpense");

		// -- some of the fields need some calculation ---
		boolean hasActualStart = (mspActualStart != null && mspActualStart.length() > 0);
		// A null or empty actual start gives zero actual cost; actual and remaining always add up
		// to the fixed cost, e.g. 300 and 900 for 1200 prorated at 25 percent.
		double actualCost = this.calculateActualCost(mspFixedCost, hasActualStart, mspPercentComplete,
				mspFixedCostAccrual);
		double remainingCost = mspFixedCost - actualCost;

		// -- Accrual Type --
		Node accrualTypeNode = this.document.createElement("AccrualType");
		accrualTypeNode.setTextContent(this.getAccrualTypeName(mspFixedCostAccrual));
		expenseNode.appendChild(accrualTypeNode);

		// -- Activity Object Id --
		Node activityObjectIdNode = this.document.createElement("ActivityObjectId");
		// The activity id written here is the task UID exactly as passed in.
		activityObjectIdNode.setTextContent(Integer.toString(mspUID));
		expenseNode.appendChild(activityObjectIdNode);

		// -- Actual Cost ---
		Node actualCostNode = this.document.createElement("ActualCost");
		actualCostNode.setTextContent(Double.toString(actualCost));
		expenseNode.appendChild(actualCostNode);

		// -- auto compute actuals ---
		Node autoComputeActualsNode = this.document.createElement("AutoComputeActuals");
		autoComputeActualsNode.setTextContent("0");
		expenseNode.appendChild(autoComputeActualsNode);

		// -- Expense item ---
		Node expenseItemNode = this.document.createElement("ExpenseItem");
		// The task name gets a ' - (cost)' suffix; a null name yields the text 'null - (cost)'.
		expenseItemNode.setTextContent(mspName + " - (cost)");
		expenseNode.appendChild(expenseItemNode);

		// -- Object Id --
		Node objectIdNode = this.document.createElement("ObjectId");
		// Post-increment writes the current counter and then advances it, so each call uses up one
		// id.
		objectIdNode.setTextContent(Integer.toString(this.nextObjectId++));
		expenseNode.appendChild(objectIdNode);

		// -- Planned Cost ---
		Node plannedCostNode = this.document.createElement("PlannedCost");
		plannedCostNode.setTextContent(Double.toString(mspFixedCost));
		expenseNode.appendChild(plannedCostNode);

		// -- Planned Units ---
		Node plannedUnitsNode = this.document.createElement("PlannedUnits");
		// Units are always 1 and the price per unit equals the fixed cost, so units times price
		// reproduces the planned cost.
		plannedUnitsNode.setTextContent("1");
		expenseNode.appendChild(plannedUnitsNode);

		// -- Price Per Unit --
		Node pricePerUnitNode = this.document.createElement("PricePerUnit");
		pricePerUnitNode.setTextContent(Double.toString(mspFixedCost));
		expenseNode.appendChild(pricePerUnitNode);

		// -- project object id --
		Node projectObjectIdNode = this.document.createElement("ProjectObjectId");
		projectObjectIdNode.setTextContent(Integer.toString(projectObjectId));
		expenseNode.appendChild(projectObjectIdNode);

		// -- remaining cost --
		Node remainingCostNode = this.document.createElement("RemainingCost");
		remainingCostNode.setTextContent(Double.toString(remainingCost));
		expenseNode.appendChild(remainingCostNode);

		// -- add node to node list ---
		expenseNodes.add(expenseNode);
	}

	public int getExpenseCount(ExpressionContext context)
	{
		return this.expenseNodes.getLength();
	}

	public NodeList getExpenseNodes(ExpressionContext context)
	{
		return this.expenseNodes;
	}

	/**
	 * Minimal NodeList backed by an ArrayList so that Xalan can treat the built elements as a
	 * node-set; add is the only way to grow it, and nothing removes entries.
	 */
	public static class ExpenseNodeList implements NodeList
	{
		private final List<Node> nodes = new ArrayList<Node>();

		public ExpenseNodeList()
		{
			super();
		}

		public void add(Node n)
		{
			this.nodes.add(n);
		}

		@Override
		public int getLength()
		{
			return this.nodes.size();
		}

		@Override
		public Node item(int index)
		{
			return this.nodes.get(index);
		}
	}

}
