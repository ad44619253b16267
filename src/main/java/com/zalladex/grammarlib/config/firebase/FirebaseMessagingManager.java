/*
 * Holds one FirebaseMessaging handle, created on first use, and passes topic subscribe and
 * unsubscribe calls straight to it; msg_global is the only topic name defined here.
 */
package com.zalladex.grammarlib.config.firebase;

import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseMessagingManager
{
  public static final String TOPIC_MSG_GLOBAL = "msg_global";

  private FirebaseMessaging mFirebaseMessaging;
  private static FirebaseMessagingManager instance;

  public static FirebaseMessagingManager getInstance()
  {
    // Built on the first call and reused afterwards.
    if(instance == null)
    {
      instance = new FirebaseMessagingManager();
    }
    return instance;
  }

  private FirebaseMessagingManager()
  {
    mFirebaseMessaging = FirebaseMessaging.getInstance();
  }

  public void subscribe(String topic)
  {
    mFirebaseMessaging.subscribeToTopic(topic);
  }

  public void unsubscribe(String topic)
  {
    mFirebaseMessaging.unsubscribeFromTopic(topic);
  }








}
