/*
 * String constants naming the register and forgot-password actions.
 */
package com.drasavia.trafficshare.tools;

public class MyAction {
    public static final String Register = "Register";
    public static final String Forget_Password = "Forget_Password";
}
