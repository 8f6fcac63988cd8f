/*
 * Carries one server reply: a result map holding the success flag, the message and other named
 * values, plus a list of data rows. setResult can replace the whole map, after which isSuccess and
 * getFMessage read whatever the new map holds, falling back to false and an empty string on
 * errors.
 */
package com.telreza.ae.mobile;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResponseData implements Serializable {
	
    private static final long serialVersionUID = 6615698468916245761L;
    
    public static final String FLAG = "fsuccess";
    public static final String RECORD_NUM = "f_record_total_num";
    public static final String RESPONSE_MSG = "fmessage";
    
    public static final int SUCCESS = 1;
    public static final int FAIL = 0;
    
    private Map<String, Object> result = null;
    private List<Map<String, Object>> responsedata = null;
    
    /**
     * The flag is stored as an Integer here; isSuccess reads it through its text form, so a freshly
     * built response reports its flag correctly.
     */
    public ResponseData(int _flag, String _message) {
        this.result = new LinkedHashMap<String, Object>();
        this.result.put(ResponseData.FLAG, _flag);
        this.result.put(ResponseData.RESPONSE_MSG, _message);
    }

    public Map<String, Object> getResult() {
        return result;
    }

    public void setResult(Map<String, Object> result) {
        this.result = result;
    }

    public List<Map<String, Object>> getResponsedata() {
        return responsedata;
    }

    public void setResponsedata(List<Map<String, Object>> responsedata) {
        this.responsedata = responsedata;
    }
    
    public void setTotalDataSize(int totalnum) {
        // Writes straight into result, so a map passed to setResult receives the count; after
        // setResult(null) this throws NullPointerException.
        this.result.put(ResponseData.RECORD_NUM, totalnum);
    }
    
    public boolean isSuccess() {
        boolean flag = false;
        
        if (this.result != null) {
            try {
                // A missing flag or a non-numeric value lands in the catch and gives false.
                String s_flag = String.valueOf(this.result.get(ResponseData.FLAG));
                if (Integer.valueOf(s_flag) == 1) {
                    flag = true;
                }
            } catch (Exception e) {
            }
        }
        
        return flag;
    }
    
    public String getFMessage() {
        String fmessage = "";
        
        try {
            // A missing key yields null, not ""; a non-String value or a null result map lands in
            // the catch and leaves "".
            fmessage = (String) this.result.get(ResponseData.RESPONSE_MSG);
        } catch (Exception e) {
            
        }
        
        return fmessage;
    }
    
    public Object getValueInResult(String key) {
        
        // Returns null both when the key is absent and when it maps to null.
        if (this.result != null && this.result.containsKey(key)) {
            return this.result.get(key);
        }
        
        return null;

    }
    
    /**
     * Scans rows in list order and returns the first match, so with rows {id=1} and {id=2}, "id"
     * gives 1.
     */
    public Object getValueByKey(String key) {
        
        if (this.responsedata != null) {
            for (Map<String, Object> map : this.responsedata) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getKey().equals(key)) {
                        return entry.getValue();
                    }
                }
            }
        }
        
        return null;
        
    }

}
