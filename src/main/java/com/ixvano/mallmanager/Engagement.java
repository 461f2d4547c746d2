/*
 * Turns one engagement definition, given as a nested map of strings, booleans and lists, into
 * typed rules for when a message fires and what it opens. The constructor does all the parsing
 * once. It reads the top-level text and flags, then the action, condition, completion, policy and
 * date sub-maps, and maps each text value to an enum through the private ...FromString helpers.
 * The typed getters return those parsed fields. getID, getDescription and the boolean accessors
 * instead read the kept map again on each call and apply their own defaults. isActive compares the
 * current time with the parsed start and end dates.
 */
package com.ixvano.mallmanager;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

@SuppressLint("DefaultLocale")
public class Engagement {

    public enum EngagementPolicy
    {
        kEngagementPolicyNever,
        kEngagementPolicyAlways,
        kEngagementPolicyOnce,
        kEngagementPolicyHourly,
        kEngagementPolicyDaily,
        kEngagementPolicyWeekly
    }

    public enum EngagementRegion
    {
        kEngagementRegionMall,
        kEngagementRegionFoodCourt,
        kEngagementRegionBeacons
    }

    public enum EngagementApplicationState
    {
        kEngagementApplicationStateInactive,
        kEngagementApplicationStateActive,
        kEngagementApplicationStateBoth,
    }

    public enum EngagementType
    {
        kEngagementTypeEnter,
        kEngagementTypeExit
    }

    public enum EngagementAction
    {
        kEngagementActionNone,
        kEngagementActionURL,
        kEngagementActionStoreDetails,
        kEngagementActionPromotionDetails,
        kEngagementActionEventDetails,
        kEngagementActionContestDetails,
        kEngagementActionAppPage
    }

    /**
     * Copied straight from the map by the constructor, so each stays null when its key is absent;
     * the accessor methods below give defaults instead.
     */
    public String name;
    public String action_title;
    public String description;

    public Date conditionReferenceDate;
    public Date completionReferenceDate;

    public Boolean show_in_messages;
    public Boolean allow_push;
    public Boolean allow_sound;
    public Boolean req_unique_ident;

    /**
     * Holds the caller's map itself, not a copy, so later changes the caller makes to it show up
     * in getID, getDescription and the boolean accessors.
     */
    private HashMap<String, Object> entityDict;

    private String actionValue;
    private int conditionTime;
    private ArrayList<Integer> conditionBeaconIDs;
    private int completionTime;
    private ArrayList<Integer> completionBeaconIDs;
    private int policyValue;

    private EngagementAction actionType;

    private EngagementApplicationState conditionApplicationState;
    private EngagementType conditionType;
    private EngagementRegion conditionRegion;

    private EngagementType completionType;
    private EngagementRegion completionRegion;
    private EngagementPolicy policyType;

    private Date startDate;
    private Date endDate;

    private static final String ACTION_KEY = "action";
    private static final String CONDITION_KEY = "condition";
    private static final String COMPLETION_KEY = "completion";
    private static final String POLICY_KEY = "policy";

    public Engagement(HashMap<String, Object> dataDict)
    {
        // Defaults are set before parsing, so any section that is absent, or that parsing never
        // reaches, leaves these values in place.
        entityDict = new HashMap<String, Object>();
        actionValue = "";
        conditionTime = 0;
        conditionBeaconIDs = new ArrayList<Integer>();
        completionTime = 0;
        completionBeaconIDs = new ArrayList<Integer>();
        policyValue = 0;

        // Only NumberFormatException is caught. A value of an unexpected type makes its cast throw
        // ClassCastException out of the constructor, and a null dataDict throws
        // NullPointerException on the first lookup.
        try
        {
            HashMap<String, Object> subDictionary;

            entityDict = dataDict;

            name = (String)entityDict.get("name");
            action_title = (String)entityDict.get("action_title");
            description = (String)entityDict.get("description");

            // These are plain casts of the map values, so missing keys give null Boolean fields,
            // while allowPush() and allowSound() default to true.
            show_in_messages = (Boolean)entityDict.get("show_in_messages");
            allow_push = (Boolean)entityDict.get("allow_push");
            allow_sound = (Boolean)entityDict.get("allow_sound");
            req_unique_ident = (Boolean) entityDict.get("req_unique_ident");

            if (entityDict.containsKey(ACTION_KEY))
            {
                // The action, condition, completion and policy values must be HashMap instances,
                // or the cast throws.
                subDictionary = (HashMap<String, Object>)entityDict.get(ACTION_KEY);

                if (subDictionary.containsKey("type"))
                {
                    actionType = actionTypeFromString((String)subDictionary.get("type"));
                }

                if (subDictionary.containsKey("value"))
                {
                    actionValue = (String)subDictionary.get("value");
                }
            }

            if (entityDict.containsKey(CONDITION_KEY))
            {
                subDictionary = (HashMap<String, Object>)entityDict.get(CONDITION_KEY);

                if (subDictionary.containsKey("application_state"))
                {
                    conditionApplicationState = applicationStateFromString((String)subDictionary.get("application_state"));
                }

                if (subDictionary.containsKey("time"))
                {
                    // Times arrive as decimal strings, so "30" becomes 30. A non-numeric string
                    // throws NumberFormatException, which jumps to the final catch and skips every
                    // later section, including completion, policy and dates.
                    conditionTime = Integer.parseInt((String)subDictionary.get("time"));
                }

                if (subDictionary.containsKey("region"))
                {
                    conditionRegion = regionFromString((String)subDictionary.get("region"));
                }

                if (subDictionary.containsKey("type"))
                {
                    conditionType = typeFromString((String)subDictionary.get("type"));
                }

                if (subDictionary.containsKey("beacons"))
                {
                    // The list from the map replaces the empty default as given, with no copy and
                    // no check of its elements.
                    conditionBeaconIDs = (ArrayList<Integer>)subDictionary.get("beacons");
                }
            }

            if (entityDict.containsKey(COMPLETION_KEY))
            {
                subDictionary = (HashMap<String, Object>)entityDict.get(COMPLETION_KEY);

                if (subDictionary.containsKey("time"))
                {
                    completionTime = Integer.parseInt((String)subDictionary.get("time"));
                }
                if (subDictionary.containsKey("region"))
                {
                    completionRegion = regionFromString((String)subDictionary.get("region"));
                }
                if (subDictionary.containsKey("type"))
                {
                    completionType = typeFromString((String)subDictionary.get("type"));
                }
                if (subDictionary.containsKey("beacons"))
                {
                    completionBeaconIDs = (ArrayList<Integer>)subDictionary.get("beacons");
                }
            }

            if (entityDict.containsKey(POLICY_KEY))
            {
                subDictionary = (HashMap<String, Object>)entityDict.get(POLICY_KEY);

                if (subDictionary.containsKey("type"))
                {
                    policyType = policyTypeFromString((String)subDictionary.get("type"));
                }

                // The policy value falls back to 1 when the key is missing, holds null, or holds
                // the literal text "null". So "3" gives 3 and "null" gives 1, while an engagement
                // with no policy map keeps 0.
                if (subDictionary.containsKey("value") &&
                        subDictionary.get("value") != null &&
                        !subDictionary.get("value").equals("null"))
                    policyValue = Integer.parseInt((String)subDictionary.get("value"));
                else
                    policyValue = 1;
            }

            if (entityDict.containsKey("date"))
            {
                subDictionary = (HashMap<String, Object> )entityDict.get("date");

                if (subDictionary.containsKey("start"))
                {
                    // The first attempt uses a pattern with a numeric zone offset, so the offset
                    // in the text fixes the instant.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

                    try
                    {
                        startDate = df.parse((String)subDictionary.get("start"));
                    }
                    catch (ParseException e)
                    {
                        // Fall back to a literal 'Z' suffix, which means UTC
                        Log.e("test", "ZZZZZ engagement date parsing failed");
                        // On failure the trailing Z is matched as a literal character, and the
                        // timezone is set to UTC so the wall-clock time is read as UTC rather than
                        // device time.
                        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));

                        try
                        {
                            startDate = df.parse((String)subDictionary.get("start"));
                        }
                        catch (ParseException q)
                        {
                            Log.e("test", "'Z' engagement date parsing failed");
                            q.printStackTrace();
                        }

                        // The first failure's stack trace is printed even when the fallback
                        // succeeds, and a double failure leaves startDate null.
                        e.printStackTrace();
                    }
                }

                if (subDictionary.containsKey("end"))
                {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

                    try
                    {
                        endDate = df.parse((String)subDictionary.get("end"));
                    }
                    catch (ParseException e)
                    {
                        // Uses the same two-step fallback as the start date, but without the log
                        // lines. If both attempts fail, endDate stays null, and isActive then
                        // returns false.
                        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));

                        try
                        {
                            endDate = df.parse((String)subDictionary.get("end"));
                        }
                        catch (ParseException q)
                        {
                            q.printStackTrace();
                        }

                        e.printStackTrace();
                    }
                }
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the id from the kept map on every call and returns 0 when the key is absent; the value
     * must be an Integer.
     */
    public Integer getID()
    {
        if (entityDict.containsKey("id") )
        {
            return (Integer)entityDict.get("id");
        }

        return 0;
    }

    /**
     * Returns "" when the key is absent, whereas the public description field is null in that
     * case.
     */
    public String getDescription()
    {
        if (entityDict.containsKey("description"))
        {
            return (String)entityDict.get("description");
        }

        return "";
    }

    /**
     * Returns true only when now is strictly after startDate and strictly before endDate. It also
     * needs both dates to have been parsed, so an engagement missing either date is never active.
     */
    public boolean isActive()
    {
        boolean returnValue = false;

        if (startDate != null && endDate != null)
        {
            Date today = new Date();

            if (today.after(startDate) && today.before(endDate))
            {
                returnValue = true;
            }
        }

        return returnValue;
    }

    /**
     * Defaults to false when the key is absent; allowPush and allowSound default to true, and
     * requiresUniqueIdentifier to false.
     */
    public boolean showInMessages()
    {
        if (entityDict.containsKey("show_in_messages"))
        {
            return (Boolean)entityDict.get("show_in_messages");
        }

        return false;
    }

    public boolean allowPush()
    {
        if (entityDict.containsKey("allow_push"))
        {
            return (Boolean)entityDict.get("allow_push");
        }

        return true;
    }

    public boolean allowSound()
    {
        if (entityDict.containsKey("allow_sound"))
        {
            return (Boolean)entityDict.get("allow_sound");
        }

        return true;
    }

    public boolean requiresUniqueIdentifier()
    {
        if (entityDict.containsKey("req_unique_ident"))
        {
            return (Boolean)entityDict.get("req_unique_ident");
        }

        return false;
    }

    /**
     * Returns null rather than "" when the key is absent, unlike getDescription.
     */
    public String actionTitle()
    {
        if (entityDict.containsKey("action_title"))
        {
            return (String)entityDict.get("action_title");
        }

        return null;
    }

    /**
     * Matches substrings case-insensitively, and the first match in this order wins, so "Weekly"
     * gives Weekly. A null, empty or unmatched string gives Never.
     */
    private EngagementPolicy policyTypeFromString(String s)
    {
        if (s != null && s.length() > 0)
        {
            if (s.toLowerCase().contains("never"))
            {
                return EngagementPolicy.kEngagementPolicyNever;
            }
            else if (s.toLowerCase().contains("always"))
            {
                return EngagementPolicy.kEngagementPolicyAlways;
            }
            else if (s.toLowerCase().contains("once"))
            {
                return EngagementPolicy.kEngagementPolicyOnce;
            }
            else if (s.toLowerCase().contains("hourly"))
            {
                return EngagementPolicy.kEngagementPolicyHourly;
            }
            else if (s.toLowerCase().contains("daily"))
            {
                return EngagementPolicy.kEngagementPolicyDaily;
            }
            else if (s.toLowerCase().contains("weekly"))
            {
                return EngagementPolicy.kEngagementPolicyWeekly;
            }
        }

        return EngagementPolicy.kEngagementPolicyNever;
    }

    private EngagementRegion regionFromString(String s)
    {
        if (s != null && s.length() > 0)
        {
            // "mall" is tested first, so a string containing both, such as "mall_food_court", maps
            // to Mall. Food court needs the underscore form "food_court", and anything unmatched
            // also maps to Mall.
            if (s.toLowerCase().contains("mall"))
            {
                return EngagementRegion.kEngagementRegionMall;
            }
            else if (s.toLowerCase().contains("food_court"))
            {
                return EngagementRegion.kEngagementRegionFoodCourt;
            }
            else if (s.toLowerCase().contains("beacon"))
            {
                return EngagementRegion.kEngagementRegionBeacons;
            }
        }

        return EngagementRegion.kEngagementRegionMall;
    }

    private EngagementApplicationState applicationStateFromString(String s)
    {
        if (s != null && s.length() > 0)
        {
            // "inactive" must be tested before "active" because it contains "active" as a
            // substring. With the order reversed, "inactive" would map to Active.
            if (s.toLowerCase().contains("inactive"))
            {
                return EngagementApplicationState.kEngagementApplicationStateInactive;
            }
            else if (s.toLowerCase().contains("active"))
            {
                return EngagementApplicationState.kEngagementApplicationStateActive;
            }
            else if (s.toLowerCase().contains("both"))
            {
                return EngagementApplicationState.kEngagementApplicationStateBoth;
            }
        }

        return EngagementApplicationState.kEngagementApplicationStateInactive;
    }

    /**
     * Any value not containing "enter" or "exit", including null or empty, is treated as Enter.
     */
    private EngagementType typeFromString(String s)
    {
        if (s != null && s.length() > 0)
        {
            if (s.toLowerCase().contains("enter"))
            {
                return EngagementType.kEngagementTypeEnter;
            }
            else if (s.toLowerCase().contains("exit"))
            {
                return EngagementType.kEngagementTypeExit;
            }
        }
        return EngagementType.kEngagementTypeEnter;
    }

    private EngagementAction actionTypeFromString(String s)
    {
        if (s != null && s.length() > 0)
        {
            // The order decides overlaps, so "store_promotion" maps to StoreDetails. Anything
            // containing none of these words maps to None.
            if (s.toLowerCase().contains("store"))
            {
                return EngagementAction.kEngagementActionStoreDetails;
            }
            else if (s.toLowerCase().contains("promotion"))
            {
                return EngagementAction.kEngagementActionPromotionDetails;
            }
            else if (s.toLowerCase().contains("event"))
            {
                return EngagementAction.kEngagementActionEventDetails;
            }
            else if (s.toLowerCase().contains("contest"))
            {
                return EngagementAction.kEngagementActionContestDetails;
            }
            else if (s.toLowerCase().contains("url"))
            {
                return EngagementAction.kEngagementActionURL;
            }
        }

        return EngagementAction.kEngagementActionNone;
    }

    /**
     * This getter returns null when the definition had no action type, because the field has no
     * default. The condition and completion enum getters and getPolicyType behave the same way.
     */
    public EngagementAction getActionType()
    {
        return actionType;
    }

    public String getActionValue()
    {
        return actionValue;
    }

    public int getConditionTime()
    {
        return conditionTime;
    }

    public EngagementApplicationState getConditionApplicationState()
    {
        return conditionApplicationState;
    }

    public EngagementRegion getConditionRegion()
    {
        return conditionRegion;
    }

    public EngagementType getConditionType()
    {
        return conditionType;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this engagement's
     * beacon set.
     */
    public ArrayList<Integer> getConditionBeaconIDs()
    {
        return conditionBeaconIDs;
    }

    public int getCompletionTime()
    {
        return completionTime;
    }

    public EngagementRegion getCompletionRegion()
    {
        return completionRegion;
    }

    public EngagementType getCompletionType()
    {
        return completionType;
    }

    public ArrayList<Integer> getCompletionBeaconIDs()
    {
        return completionBeaconIDs;
    }

    public EngagementPolicy getPolicyType()
    {
        return policyType;
    }

    /**
     * Returns 0 when there was no policy map, and 1 when the map lacked a usable value.
     */
    public int getPolicyValue()
    {
        return policyValue;
    }
}
