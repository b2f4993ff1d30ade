// Stand-in for the QQ Connect SDK's UiError: the error passed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
}
