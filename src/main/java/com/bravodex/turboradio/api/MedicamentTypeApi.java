/*
 * Supplies the medicine category list from data built in memory. encapsulationJsonData writes a
 * fixed set of names into a JSON object under "classify", and getList parses that text back into
 * MedicamentType objects through JSONUtil.JSONToObject. Neither method makes a network request, so
 * the list is the same on every call.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicamentTypeApi {
    public static final String MEDICAMENT_CLASSIFY="medicine/classify/list";
    /**
     * Any exception is printed and swallowed, so the caller gets whatever entries were added
     * before the failure instead of an error. Each entry is added before it is filled, so after a
     * failure the last entry may be left with null fields.
     */
    public static ArrayList<MedicamentType> getList(String[] params_k, String[] params_v) throws TRException{
        String json=encapsulationJsonData();
        ArrayList<MedicamentType> typeList=new ArrayList<MedicamentType>();
        try {
            JSONObject jsonMain=new JSONObject(json);
            JSONArray jsonTypes=jsonMain.getJSONArray("classify");

            for(int i=0;i<jsonTypes.length();i++){
               MedicamentType type=new MedicamentType();

                typeList.add(type);
                JSONUtil.JSONToObject(jsonTypes.getJSONObject(i), type);
            }
        }catch (Exception e){
            // No exception is rethrown here, although the signature declares TRException.
            e.printStackTrace();
        }

        return typeList;
    }
    //builds a fixed medicament type list locally as JSON, ids starting at 10
    public static String encapsulationJsonData(){
        String json="";
        try {
            JSONArray jsonArray=new JSONArray();
            // The category names: their count sets how many entries getList returns, and their
            // order sets each id.
            String array[]={"\ufffd\ufffd\u00f0\ufffd\ufffd\ufffd\ufffd","\ufffd\ufffd\ufffd\ufffd\u03f5\u0373","\ufffd\ufffd\ufffd\ufffd\u046a","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04a9"};
            JSONObject typeJson;
            for(int i=0;i<array.length;i++){
                // A new object is made on each pass so that entries in the array share no state.
                typeJson=new JSONObject();
                // Ids follow array order, e.g. the third entry gets id 12. The keys are
                // MedicamentType's field names, which getList fills.
                typeJson.put("id",i+10);
                typeJson.put("name",array[i]);
                jsonArray.put(typeJson);
            }
            JSONObject jsonObject=new JSONObject();
            // The key must match the one getList reads, or getJSONArray throws and the list comes
            // back empty.
            jsonObject.put("classify",jsonArray);
            json=jsonObject.toString();

        }catch (JSONException e){
                e.printStackTrace();
        }
        return json;
    }
}
