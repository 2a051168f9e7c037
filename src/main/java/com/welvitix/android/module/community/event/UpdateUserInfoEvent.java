package com.welvitix.android.module.community.event;

/**
 * Posted when a follow changes the counts of a user's page; carries no fields.
 */
public class UpdateUserInfoEvent {
}
