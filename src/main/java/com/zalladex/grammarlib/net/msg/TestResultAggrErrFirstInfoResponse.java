/*
 * Reply holding a code and an array of question ids; it has only getters, no setters.
 */
package com.zalladex.grammarlib.net.msg;

public class TestResultAggrErrFirstInfoResponse {

    private String code;
    private int[] qIds;

    public TestResultAggrErrFirstInfoResponse() {
    }

    public String getCode() {
        return code;
    }

    public int[]getqIds() {
        return qIds;
    }

}
