/*
 * Keeps one function's steps in a TreeMap keyed by step number, so they come out in ascending key
 * order, together with the function's parameter names and file configuration. A cursor index, -1
 * before the first step, drives nextStep; setSteps resets it and setIndex moves it. The class and
 * its nested FunctionConfig are serializable along with the steps.
 */
package com.jallalor.mds.sdk.step.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * The ordered steps of one function, walked with nextStep; setIndex(-1) starts the walk again.
 */
public class StepSequence implements java.io.Serializable {
    private String flowName;
    /**
     * Sorted keys mean gaps in step numbers do not matter: keys 10, 20, 30 are walked in that
     * order.
     */
    private TreeMap<Integer, BaseStep> steps = new TreeMap<Integer, BaseStep>();
    private List<String> params = new ArrayList<String>();
    private FunctionConfig config = new FunctionConfig();
    /**
     * Position of the last step returned; -1 means none yet.
     */
    private int index = -1;

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public TreeMap<Integer, BaseStep> getSteps() {
        return steps;
    }

    public void setSteps(TreeMap<Integer, BaseStep> steps) {
        // The map is held as given, so later changes made through it show up in the walk.
        this.steps = steps;
        this.index = -1;
    }

    // The function's param attribute is a comma separated list.
    public void parseParams(String strParams) {
        // Cleared first, so each call replaces the list; null or empty input leaves it empty.
        params.clear();
        if (strParams == null || strParams.length() == 0) {
            return;
        }
        // Items are trimmed, so "a, b ,c" gives a, b, c; empty items between commas stay as empty
        // strings, while split drops trailing empty ones.
        for (String item : strParams.split(",")) {
            params.add(item.trim());
        }
    }

    public List<String> getParams() {
        return params;
    }

    /**
     * No range check: a value at or beyond the step count makes nextStep return null, and a value
     * below -1 returns the first step until the index climbs back to -1.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    // The step after the current one in key order, or null past the last.
    public Step nextStep() {
        // Each call restarts from the first entry and skips index+1 steps, so the cost grows with
        // the position. With index 1, two steps are skipped, the third is returned and index
        // becomes 2.
        Iterator<BaseStep> it = steps.values().iterator();
        for (int i = 0; i <= index && it.hasNext(); i++) {
            it.next();
        }
        // Past the end the index stays unchanged, so later calls keep returning null until
        // setIndex or setSteps is called.
        if (!it.hasNext()) {
            return null;
        }
        index++;
        return it.next();
    }

    public Step getFirstStep() {
        // Does not move the cursor.
        return steps.isEmpty() ? null : steps.firstEntry().getValue();
    }

    public FunctionConfig getConfig() {
        return config;
    }

    public void setConfig(FunctionConfig config) {
        this.config = config;
    }

    /**
     * Where a function unit of VCICfg.xml keeps its files.
     */
    public static class FunctionConfig implements java.io.Serializable {
        private String filePath;
        private String quitFunction;
        private String strTablePath;

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getQuitFunction() {
            return quitFunction;
        }

        public void setQuitFunction(String quitFunction) {
            this.quitFunction = quitFunction;
        }

        public String getStrTablePath() {
            return strTablePath;
        }

        public void setStrTablePath(String strTablePath) {
            this.strTablePath = strTablePath;
        }
    }
}
