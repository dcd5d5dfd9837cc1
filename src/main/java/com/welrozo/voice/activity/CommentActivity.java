/*
 * Declares an activity that adds nothing to HupuBaseActivity.
 */
package com.welrozo.voice.activity;

public class CommentActivity extends HupuBaseActivity {
}
