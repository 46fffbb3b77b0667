/*
 * Holds one read result: a page-number string, a CC-ID string and a selection flag, each a plain
 * get/set property. It is Serializable so that MovieActivity can place a list of these in a result
 * Intent.
 */
package com.selnenix.sdk;

import java.io.Serializable;

/**
 * 認証結果クラス
 */
public class CCInfo implements Serializable {

    /**
     * ページナンバー
     */
    private String number;

    /**
     * CC-ID
     */
    private String ccId;

    /**
     * 選択フラグ
     */
    private boolean checked;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCcId() {
        return ccId;
    }

    public void setCcId(String ccId) {
        this.ccId = ccId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
