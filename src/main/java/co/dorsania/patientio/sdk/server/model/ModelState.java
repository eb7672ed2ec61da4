package co.dorsania.patientio.sdk.server.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sometimes, a model is invalid, so the server has to return a Model State.
 * A Model State is contains a report of what part of a model (ie, a field)
 * is invalid, and what is wrong with it.  This class captures that state.
 * The internal state of the mModelStateData field is
 *    field name -> list of error messages for that field.
 * <p>
 */

public class ModelState
{
    /**
     * Holds the caller's map itself, so later changes to that map show up here.
     */
    HashMap<String, ArrayList<String>> mModelStateData;

    public ModelState(HashMap<String, ArrayList<String>> data)
    {
        mModelStateData = data;
    }

    public HashMap<String, ArrayList<String>> getModelStateData()
    {
        return mModelStateData;
    }

    /**
     * Flattens the errors as "field:err1;err2;" per field, with nothing between fields. Field
     * order follows HashMap iteration, which is not fixed. Example: {Email: [Required]} gives
     * "Email:Required;".
     */
    @Override
    public String toString()
    {
        String output = "";


        if (mModelStateData != null)
        {
            ArrayList<String> errorList;
            String stringBuilder;

            for (String key : mModelStateData.keySet())
            {
                stringBuilder = key + ":";
                errorList = mModelStateData.get(key);
                // A field whose error list is null throws NullPointerException here; an empty list
                // gives just "field:".
                for (String error : errorList)
                {
                    stringBuilder += (error + ";");
                }
                output += (stringBuilder);
            }
        }
        else
        {
            // A marker string is returned so that logging a null map still prints something.
            output = "mModelStateData == null";
        }
        return output;
    }
}
