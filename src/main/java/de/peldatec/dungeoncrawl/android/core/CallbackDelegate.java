/*
 * Adapts three callback interfaces, a game-action listener and the Play services task Continuation
 * and OnCompleteListener, onto static handlers. Each handler receives the owner and value stored
 * at construction. Which handler runs depends only on which interface method the caller invokes.
 */
package de.peldatec.dungeoncrawl.android.core;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import main.GameActivity;
import app.common.util.Point2;
import gameaction.GameActionListener;
import popup.PopupEntry;
import com.google.android.play.core.review.ReviewManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Forwards callbacks to static handlers, passing the stored owner and value along
 */
public final class CallbackDelegate implements GameActionListener, Continuation, OnCompleteListener {
  /**
   * Cast to DungeonCrawlGame, GameActivity or GoogleSavedGameStore depending on the callback
   * fired, so a mismatched pair throws ClassCastException.
   */
  public final Object owner;
  public final Object value;

  public CallbackDelegate(Object owner, Object value) {
    this.owner = owner;
    this.value = value;
  }

  @Override
  public void onGameAction(PopupEntry action, Point2 data) {
    DungeonCrawlGame.executePopupAction((DungeonCrawlGame)owner, (Point2)value, action, data);
  }

  @Override
  public void onComplete(Task resultData) {
    GameActivity.startReviewFlow((GameActivity)owner, (ReviewManager)value, resultData);
  }

  @Override
  public Object then(Task task) {
    // Whatever the handler returns becomes the result of the continuation task.
    return GoogleSavedGameStore.readRemoteSnapshotState((GoogleSavedGameStore)owner, (AtomicInteger)value, task);
  }
}
