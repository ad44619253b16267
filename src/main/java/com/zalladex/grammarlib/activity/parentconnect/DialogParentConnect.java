/*
 * Dialog in which the user enters a seven-character parent invite code to link this app to a
 * parent account. connect checks the length, creates a server account first when the user has no
 * GUID, and then sends the code. On success the reply is split into a parent name and id and
 * appended to the connected parents stored in preferences. The dialog then switches to a connected
 * state, where OK closes it and notifies the close listener. Errors appear in one text line and
 * are mapped from server error codes where a reply can be parsed.
 */
package com.zalladex.grammarlib.activity.parentconnect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.config.AccountManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.model.ConnectedParent;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.AppRestClient;
import com.zalladex.grammarlib.net.DataSyncManager;
import com.zalladex.grammarlib.net.msg.AbstractResponse;
import com.zalladex.grammarlib.net.msg.ErrorResponse;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class DialogParentConnect extends AbstractDialogFragment implements View.OnClickListener {

    public static final int PARENT_INVITE_HASH_LENGTH = 7;
    /**
     * Set by viewConnected; it turns the OK button from submitting a code into closing the dialog.
     */
    private boolean isConnected = false;

    private User user;

    private TextView tError, tConnected, tMessage;
    private RelativeLayout rlContActivation;
    private EditText eHash;
    private Button bOK;
    private TextView tCancel;

    private String message;

    public DialogParentConnect() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity recreation, so the user and the connected
        // flag survive a rotation.
        setRetainInstance(true);
        // Read once at creation; connect checks its GUID to decide whether registration must come
        // first.
        user = AppLib.getUser_2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_connect_parent, container, false);
        // Window features must be requested before the dialog's content is set, which is why this
        // is done here during view creation.
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);

        buildView(rootView);

        return rootView;
    }

    private void buildView(View rootView) {
        rlContActivation = rootView.findViewById(R.id.ContActivation);

        tMessage = rootView.findViewById(R.id.TextMessage);
        tMessage.setTypeface(AppLib.typefaceNormal);

        bOK = rootView.findViewById(R.id.ButtonParentConnect);
        bOK.setTypeface(AppLib.typefaceBold);
        bOK.setOnClickListener(this);

        tError = rootView.findViewById(R.id.TextKeyErrorMsg);
        tError.setTypeface(AppLib.typefaceBold);

        tConnected = rootView.findViewById(R.id.TextConnected);
        tConnected.setTypeface(AppLib.typefaceNormal);

        eHash = rootView.findViewById(R.id.EditTextParentInviteHash);
        eHash.setTypeface(AppLib.typefaceNormal);

        tCancel = rootView.findViewById(R.id.TextCancel);
        tCancel.setTypeface(AppLib.typefaceNormal);
        tCancel.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ButtonParentConnect) {
            // Once connected, OK only closes the dialog, telling the host first so that it can
            // reload its list.
            if (isConnected) {
                if (onFragmentClosedListener != null) {
                    onFragmentClosedListener.onClosed();
                }
                dismiss();
            } else {
                String inviteHash = eHash.getText().toString().trim();
                connect(inviteHash);
            }
        } else if (v.getId() == R.id.TextCancel) {
            // Cancel closes the dialog without calling the close listener.
            dismiss();
        }
    }

    /**
     * Both overloads make the error line visible, and nothing in this class hides it again, so an
     * earlier error stays until a new one replaces it.
     */
    public void showErrMsg(String msg) {
        tError.setVisibility(View.VISIBLE);
        tError.setText(msg);
    }

    public void showErrMsg(int strId) {
        tError.setVisibility(View.VISIBLE);
        tError.setText(strId);
    }

    public void viewConnected(String name) {
        // Set before the views change, so the next OK tap closes the dialog instead of submitting
        // again.
        isConnected = true;


        // Hides the prompt, the input area and Cancel, leaving the confirmation text and the OK
        // button.
        tMessage.setVisibility(View.GONE);
        rlContActivation.setVisibility(View.GONE);
        // The view's context, as the reply may come after the dialog was closed and detached.
        tConnected.setText(String.format(tConnected.getContext().getString(R.string.t_parent_app_connected), name));
        tConnected.setVisibility(View.VISIBLE);
        tCancel.setVisibility(View.GONE);

        bOK.setText(R.string.b_ok);
    }

    public void connect(final String inviteHash) {

        // Only a code of exactly seven characters after trimming is sent. "ab12cd3" passes, while
        // "ab12cd" shows the invalid-key message without any network call.
        if (inviteHash == null || inviteHash.trim().length() != PARENT_INVITE_HASH_LENGTH) {
            showErrMsg(R.string.key_status_invalid);
        } else {
            // A user without a GUID has no server account yet, so one is created first and the
            // code is sent from its success callback.
            if (user.getUserGuid() == null) {
                registerUser(inviteHash);
            } else {
                acceptInviteHash(inviteHash);
            }
        }
    }

    private void registerUser(String inviteHash) {

        // Only the nickname is sent; the other account fields are null.
        UserAccountRequest userAccountRequest = new UserAccountRequest(user.getNick(), null, null, null, null);

        AccountManager am = new AccountManager(getActivity());
        am.setOnResponseRetrievedListener(new AccountManager.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String message) {
                if (success) {
                    acceptInviteHash(inviteHash);
                } else {
                    showErrMsg(R.string.msg_general_error);
                }
            }
        });
        am.createAccount(userAccountRequest, null);
    }


    private void acceptInviteHash(String inviteHash) {

        // The application context, as registration may finish after the dialog was closed.
        AppRestClient client = new AppRestClient(AppLib.getContext());

        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String body, Response response) {

                if (success) {
                    // The body is split at its first "::": "P::c7" gives the name "P" and the
                    // parent-child id "c7".
                    String parentName = body.substring(0, body.indexOf("::"));
                    String parentChildId = body.substring(body.indexOf("::") + 2);

                    ConnectedParent connectedParent = new ConnectedParent(parentName, parentChildId);

                    PrefManager prefManager = PrefManager.getInstance();
                    // The stored list is null when nothing has been saved yet, and a new list is
                    // started in that case.
                    List<ConnectedParent> connectedParents = prefManager.getConnectedParents();
                    if (connectedParents != null) {
                        for (ConnectedParent cp : connectedParents) {
                            // A parent already stored with the same id is reported and not added
                            // again, also when no activity is attached any more.
                            if (cp.getParentChildId().equals(parentChildId)) {
                                showErrMsg(String.format(tError.getContext().getString(R.string.msg_parent_already_connected), parentName));
                                return;
                            }
                        }
                    } else {
                        connectedParents = new ArrayList<>();
                    }

                    // The whole list is written back, so the preference holds the new entry
                    // together with the earlier ones.
                    connectedParents.add(connectedParent);
                    prefManager.setConnectedParents(connectedParents);

                    // The dialog switches to its connected view and then starts a parent sync.
                    viewConnected(parentName);
                    DataSyncManager.getInstance().sync4ParentConnect();
                } else {
                    // A failed reply body is parsed as ErrorResponse JSON and its error code is
                    // mapped to a message string. A null parse falls back to the general error.
                    ErrorResponse errorResponse = new Gson().fromJson(body, ErrorResponse.class);
                    if (errorResponse != null) {
                        int errMsgRes = AbstractResponse.handleErrorResponse(errorResponse.getErrorCode());
                        showErrMsg(errMsgRes);
                    } else {
                        showErrMsg(R.string.msg_general_error);
                    }
                }
            }

        });

        // The request carries the app identifier along with the code, and its result arrives in
        // the listener set above.
        client.inviteAccept(inviteHash, AppLib.APP_ID.value());

    }
}
