/*
 * Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton: a plain Button usable in
 * layouts. A click first runs the listener the app set with setOnClickListener, then logs out when
 * a token is current, or else logs in through the stand-in LoginManager and reports to the
 * callback given to registerCallback.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;
    private View.OnClickListener externalOnClickListener;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalOnClickListener != null) {
                    externalOnClickListener.onClick(v);
                }
                if (AccessToken.getCurrentAccessToken() != null) {
                    // Logs out at once, whereas the SDK's button first asks for confirmation in a
                    // dialog.
                    LoginManager.getInstance().logOut();
                } else {
                    LoginManager.getInstance().logIn(callback);
                }
            }
        });
    }

    /** The app's own click listener runs before the login, as with the real button. */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        externalOnClickListener = l;
    }

    /** The stand-in asks for no permissions: the test account's fields are all there is. */
    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * callbackManager is ignored here, whereas the SDK delivers the result through its
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
