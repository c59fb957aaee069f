package com.cybetec.client.conversations;

/**
 * One conversation of the user in UserNotifactions.conversations; no screen here reads its fields.
 */
public class GetUserConversation {
}
