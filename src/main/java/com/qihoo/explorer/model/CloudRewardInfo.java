/*
 * Holds an error number and reward amounts; the constructor stores status as rewardSize and exp as
 * rewardExp.
 */
package com.qihoo.explorer.model;

public class CloudRewardInfo {
    public int errno;
    public long rewardSize = 0;
    public long rewardExp = 0;


    public CloudRewardInfo(int errno, long status, long exp) {
        this.errno = errno;
        this.rewardExp = exp;
        this.rewardSize = status;
    }
}
