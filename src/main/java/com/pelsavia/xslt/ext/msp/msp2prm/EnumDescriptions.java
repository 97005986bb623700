package com.pelsavia.xslt.ext.msp.msp2prm;

import com.pelsavia.integration.client.bo.enm.ActivityType;
import com.pelsavia.integration.client.bo.enm.CriticalActivityPathType;
import com.pelsavia.integration.client.bo.enm.DurationType;
import com.pelsavia.integration.client.bo.enm.EarnedValueComputeType;
import com.pelsavia.integration.client.bo.enm.EarnedValueETCComputeType;
import com.pelsavia.integration.client.bo.enm.PercentCompleteType;
import com.pelsavia.integration.client.bo.enm.ProjectStatus;
import com.pelsavia.integration.client.bo.enm.RateType;
import com.pelsavia.integration.client.bo.enm.UnitType;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.xalan.extensions.ExpressionContext;

/**
 * Class containing methods for converting MSP values to enum descriptions.
 * The public methods take an ExpressionContext so that they can be called from an XSLT transform.
 */
public class EnumDescriptions
{
  /** standard java logger, used for logging errors */
  private Logger logger = null;
  
  /** default constructor, doesn't allow for logging */
  public EnumDescriptions()
  {
    super();
  }
  
  /** constructor that allows logging
   * @param context the expression context that can be used in extensionfunction
   * @param logger standard java logger.
   */
  public EnumDescriptions(ExpressionContext context, Logger logger)
  {
    super();
    
    this.logger = logger;
  }
  
  /** 
   * @return the default activity type description
   */
  public String getDefaultActivityType(ExpressionContext context)
  {
    return ActivityType.TASK_DEPENDENT.getDescription();
  }

  /** maps the MSP default task type to a duration type
   * @param mspDefaultTaskType the msp default task type. 
   * @return the duration type description
   */
  public String getDurationType(ExpressionContext context, int mspDefaultTaskType)
  {
    switch (mspDefaultTaskType)
    {
      // Values other than 0, 1 and 2 fall through to the same result as 0.
      case 0:
        return DurationType.FIXED_UNITS_PER_TIME.getDescription();
      case 1:
        return DurationType.FIXED_DURATION_AND_UNITS.getDescription();
      case 2:
        return DurationType.FIXED_UNITS.getDescription();
    }

    return DurationType.FIXED_UNITS_PER_TIME.getDescription();
  }

  /** 
   * @return the description for the percent complete type
   */
  public String getPercentCompleteType(ExpressionContext context)
  {
    return PercentCompleteType.DURATION.getDescription();
  }

  /** 
   * @return the description for the rate type enum
   */
  public String getRateType(ExpressionContext context)
  {
    return RateType.COSTPERQTY.getDescription();
  }

  /** Multiplies the critical slack limit by the whole number of hours per day.
   * @param criticalSlackLimit the MSP critical slack limit
   * @param minutesPerDay the MSP minutes per day
   * @return the scaled slack limit
   */
  public int scaleCriticalSlackLimit(ExpressionContext context, int criticalSlackLimit, int minutesPerDay)
  {
    // Integer division truncates the hours per day before scaling. 480 minutes gives 8, so a limit
    // of 2 becomes 16. 450 minutes gives 7, and anything under 60 makes the result 0. A large
    // product overflows int without any error.
    return criticalSlackLimit * ( minutesPerDay / 60 ) ;
  }

  /** 
   * @return the description for the critical activity path type
   */
  public String getCriticalActivityPathType(ExpressionContext context)
  {
    return CriticalActivityPathType.CRITICAL_FLOAT.getDescription();
  }

  /** Returns the data date: the later of status date and start date when both are given,
   * else the start date, else the current date. Returns an empty string on error.
   * @return the data date in XML format
   */
  public String getDataDate(ExpressionContext context, String statusDate, String startDate)
  {
    XMLGregorianCalendar statusDateGC = null;
    XMLGregorianCalendar startDateGC = null;

    try 
    {
      if ( ( statusDate != null ) && ( statusDate.trim().length() > 0 ) )
      {
        // An unparsable lexical value throws IllegalArgumentException, and the catch below turns
        // it into an empty result.
        statusDateGC = DatatypeFactory.newInstance().newXMLGregorianCalendar(statusDate);
      }

      if ( ( startDate != null ) && ( startDate.trim().length() > 0 ) )
      {
        startDateGC = DatatypeFactory.newInstance().newXMLGregorianCalendar(startDate);
      }

      // A status date given without a start date is ignored, and the current date is used instead.
      if ( ( statusDateGC != null ) && ( startDateGC != null ) )
      {
        // compare can also return EQUAL or INDETERMINATE, for instance when only one of the values
        // has a timezone. Both of those cases return the status date.
        if ( statusDateGC.compare(startDateGC) == DatatypeConstants.LESSER )
        {
          return startDateGC.toXMLFormat();
        }
        else
        {
          return statusDateGC.toXMLFormat();
        }
      }
      else if ( startDateGC != null )
      {
        return startDateGC.toXMLFormat();
      }
      else
      {
        // Only year, month and day are set, so the result is a date with no time and no timezone,
        // taken from the default timezone's calendar.
        XMLGregorianCalendar xmlGC = DatatypeFactory.newInstance().newXMLGregorianCalendar();        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( new Date() );
        xmlGC.setYear(calendar.get(Calendar.YEAR));
        // Calendar months are zero-based, XMLGregorianCalendar months are one-based
        xmlGC.setMonth(calendar.get(Calendar.MONTH) + 1);
        xmlGC.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        return xmlGC.toXMLFormat();
      }
    }
    catch (Exception e)
    {
      // Any failure here, including a DatatypeFactory configuration error, ends with an empty
      // string being returned.
      if ( logger != null )
      {
        logger.log(Level.SEVERE, e.getMessage());
      }
      else
      {
        e.printStackTrace();
      }
    }
    
    return "";
  }
  
  /** maps the MSP work format to a unit type. Only day and week are supported;
   * any other value maps to day.
   * @param workFormat the MSP work format
   * @return the UnitType description, day or week
   */
  public String getWorkUnitType(ExpressionContext context, int workFormat)
  {
    switch ( workFormat )
    {
      // Case 3 gives the same result as the default branch.
      case 3:
        return UnitType.DAY.getDescription();
      case 4:
        return UnitType.WEEK.getDescription();
      default:
        return UnitType.DAY.getDescription();
    }
  }
  
  /** 
   * method used to return the EarnedValueComputeType
   * @return the {@link EarnedValueComputeType} description
   */
  public String getEarnedValueComputeType(ExpressionContext context)
  {
    return EarnedValueComputeType.ACTIVITY_PERCENT_COMPLETE.getDescription();
  }
  
  /** 
   * method used to return the EarnedValueETCComputeType
   * @return the {@link EarnedValueETCComputeType} description
   */
  public String getEarnedValueEtcComputeType(ExpressionContext context)
  {
    return EarnedValueETCComputeType.REMAINING_COST_FOR_ACTIVITY.getDescription();
  }

  /** 
   * method used to return the ProjectStatus to be exported.
   * 
   * @return the {@link ProjectStatus} description
   */
  public String getProjectStatus(ExpressionContext context)
  {
    return ProjectStatus.ACTIVE.getDescription();
  }
}
