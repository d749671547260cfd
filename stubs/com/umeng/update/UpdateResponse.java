// Stand-in for the Umeng UpdateResponse: the found update, which never exists here.
package com.umeng.update;

public class UpdateResponse {
}
