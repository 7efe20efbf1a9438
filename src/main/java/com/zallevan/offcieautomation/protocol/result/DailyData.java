/*
 * Wraps the DailyDetail of one work report response under its resObj key.
 */
package com.zallevan.offcieautomation.protocol.result;

public class DailyData {
    private DailyDetail resObj;

    public DailyDetail getResObj() {
        return resObj;
    }

    public void setResObj(DailyDetail resObj) {
        this.resObj = resObj;
    }

}
