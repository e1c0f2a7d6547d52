/*
 * Logout request body with no fields, so it carries no token or signature.
 */
package com.elravia.yuezubus.message.data;

public class ReqLoginOut {
}
