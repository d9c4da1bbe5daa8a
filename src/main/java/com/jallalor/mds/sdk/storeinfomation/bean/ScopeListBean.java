/*
 * A list of named scopes, each with an int checked flag. Only the flag can change after parsing,
 * through setChecked, so a caller can toggle a selection in place.
 */
package com.jallalor.mds.sdk.storeinfomation.bean;

import java.util.List;

public class ScopeListBean {
    private List<ScopesBean> scopes;

    public List<ScopesBean> getScopes() {
        return scopes;
    }

    public static class ScopesBean {
        private String name;
        private int checked;

        public String getName() {
            return name;
        }

        public int getChecked() {
            return checked;
        }

        public void setChecked(int checked) {
            this.checked = checked;
        }
    }
}
