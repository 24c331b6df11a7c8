/*
 * Keeps a list of observers without duplicates. When the changed flag is set, notifyObservers
 * posts one ObserverUpdate per observer through DialogHelper.runOnUiThread, using the GameActivity
 * registered in ServiceLocator, and then clears the flag. A call made without first calling
 * setChanged(true) does nothing.
 */
package app.common.util;

import main.GameActivity;
import app.dialog.DialogHelper;
import app.dispatch.ObserverUpdate;
import de.peldatec.dungeoncrawl.android.core.GameLogObserver;

import java.util.ArrayList;
import java.util.List;

public abstract class Observable {
   private final List<Observer> observers = new ArrayList<>();
   private boolean hasChanged = false;
   /**
    * This object itself, handed to each update as the source of the notification.
    */
   private final Object observed = this;

   public void addObserver(Observer observer) {
      if (!this.observers.contains(observer)) {
         this.observers.add(observer);
      }

   }

   public int countObservers() {
      return this.observers.size();
   }

   public void deleteObserver(Observer observer) {
      this.observers.remove(observer);
   }

   public void deleteObservers() {
      this.observers.clear();
   }

   public boolean hasChanged() {
      return this.hasChanged;
   }

   public void notifyObservers() {
      this.notifyObservers((Object)null);
   }

   public void setChanged(boolean hasChanged) {
      this.hasChanged = hasChanged;
   }

   public void notifyObservers(Object arg) {
      if (this.hasChanged()) {
         int size = this.observers.size();

         for(int i = 0; i < size; ++i) {
            Observer observer = this.observers.get(i);
            Object observed = this.observed;
            // Every observer is cast to GameLogObserver, so adding any other Observer type throws
            // ClassCastException here.
            GameLogObserver logObserver = (GameLogObserver)observer;
            GameActivity activity = ServiceLocator.instance.get(GameActivity.class);
            DialogHelper.runOnUiThread(new ObserverUpdate(logObserver, activity, arg, observed, 3), activity);
         }

         // Cleared after all updates are handed off, so repeated notifications need
         // setChanged(true) again.
         this.setChanged(false);
      }

   }
}
