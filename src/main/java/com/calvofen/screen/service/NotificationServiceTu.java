package com.calvofen.screen.service;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener whose access lets CallHelper reach the active media sessions.
 */
public class NotificationServiceTu extends NotificationListenerService {
}
