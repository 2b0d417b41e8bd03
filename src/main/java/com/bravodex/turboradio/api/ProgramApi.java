/*
 * Fetches radio program data from two endpoints and maps the JSON onto Program objects. Both
 * methods call ApiUtil.Api.executeRadio, parse the body with org.json and copy fields with
 * JSONUtil.JSONToObject. getList also fills each program's nested host list itself. Any parse or
 * mapping failure is rethrown as TRException.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ProgramApi {

    public static final String LIST = "programs/list.json";

    public static final String CURRENT = "programs/current_and_next.json";

    /**
     * 读取所有节目
     */
    public static List<Program> getList() throws TRException {
        String content = ApiUtil.Api.executeRadio(LIST, null, null);

        List<Program> programList = new ArrayList<Program>();
        try {
            // A missing or non-array "programs" key makes getJSONArray throw, so the call fails
            // with TRException instead of returning an empty list.
            JSONArray items = new JSONObject(content).getJSONArray("programs");
            int len = items.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = items.getJSONObject(i);

                Program program = new Program();

                // Entries are added to the host list only by the loop below, so a null or absent
                // "host" adds none.
                program.host = new ArrayList<Program.Host>();
                programList.add(program);

                JSONUtil.JSONToObject(item, program);

                // isNull is true both when "host" is absent and when it is JSON null, so either
                // case skips the loop.
                if (!item.isNull("host")) {
                    JSONArray itemHosts = item.getJSONArray("host");
                    int hostLength = itemHosts.length();

                    for (int j = 0; j < hostLength; j++) {
                        Program.Host host = new Program.Host();

                        program.host.add(host);

                        JSONUtil.JSONToObject(itemHosts.getJSONObject(j), host);
                    }
                }
            }

            return programList;

        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
    }

    /**
     * 读取当前节目和下一个节目 return :Program[]数组，其中0为当前节目，1为下一节目
     */
    public static Program[] getCurrent() throws TRException {
        String content = ApiUtil.Api.executeRadio(CURRENT, null, null);

        try {

            Program current = new Program();
            Program next = new Program();
            JSONObject jsonObj = new JSONObject(content);
            JSONObject jsonObjCur = jsonObj.getJSONObject("current");
            // Both "current" and "next" must be objects; if either is missing, getJSONObject
            // throws and no partial array is returned.
            JSONObject jsonObjNext = jsonObj.getJSONObject("next");
            JSONUtil.JSONToObject(jsonObjCur, current);
            JSONUtil.JSONToObject(jsonObjNext, next);
            return new Program[] { current, next };
        } catch (Exception e) {
            throw new TRException(e);
        }
    }

}
