/*
 * Holds the parsed honor-wall response: a result code and a list of entries, each with a real
 * name, content text and an integer score. HonorView fills HonorListAdapter from getData, and the
 * adapter reads name and content.
 */
package com.jallalor.mds.honorwall;

import java.util.List;

public class HonorWallData {

    private String resultcode;
    private List<DataBean> data;

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One honor-wall entry, with plain fields and accessors.
     */
    public static class DataBean {

        private String realname;
        private String content;
        private int score;

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
