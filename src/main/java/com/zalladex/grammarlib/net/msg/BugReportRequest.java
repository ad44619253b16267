/*
 * Bug report sent by UtilsRestClient.reportBug. It holds the question context, user text and email
 * given by the caller, plus the app id and two device identifiers that the constructor fills in.
 */
package com.zalladex.grammarlib.net.msg;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.Helper;

public class BugReportRequest {
    private int appId;
    private int questionId;
    private int prevQuestionId;
    private String description;
    private String email;
    private String lastUserChoice;

    private String androidId;
    private String pseudoId;

    public BugReportRequest(int questionId, String description, String email, int prevQuestionId, String lastUserChoice) {
        this.appId = AppLib.APP_ID.value();
        this.questionId = questionId;
        this.description = description;
        this.email = email;
        this.prevQuestionId = prevQuestionId;
        this.lastUserChoice = lastUserChoice;

        // Both ids are read once, at construction.
        androidId = Helper.getAndroidID();
        pseudoId = Helper.getUniquePsuedoID();
    }

}
