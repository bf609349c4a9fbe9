// Stand-in for the Tencent QQ connect SDK's callback interface (not served by any registry).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
