/*
 * The app's user type: a BmobUser subclass adding no fields.
 */
package net.talrabex.platform.user;

import cn.bmob.v3.BmobUser;

public class User extends BmobUser {
}
