/*
 * Carries no data; the event's type alone is the message.
 */
package com.dalnevo.reader.event;

public class UserUpdateEvent {
}
