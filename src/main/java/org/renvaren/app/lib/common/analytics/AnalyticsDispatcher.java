/*
 * Sends session start, session stop and each kind of event to every listener from getListeners. It
 * does so only while both isAnalyticsEnabled and the config's enabled flag hold; otherwise each
 * call does nothing. Both checks run again on every call, so switching analytics off takes effect
 * at once. There is one dispatch overload per event type, so the matching listener overload is
 * chosen at compile time.
 */
package org.renvaren.app.lib.common.analytics;

import org.renvaren.app.lib.common.data.AnalyticsConfig;

public abstract class AnalyticsDispatcher {
    /**
     * Because the operator short-circuits, getConfig is not called when isAnalyticsEnabled returns
     * false.
     */
    private boolean isDispatchable() {
        return this.isAnalyticsEnabled() && this.getConfig().isEnabled();
	}
	public abstract Iterable<AnalyticsListener> getListeners();
	/**
	 * Listeners are called in the order getListeners yields them, and an exception thrown by one
	 * stops the rest.
	 */
	public void dispatch(AddUserEvent event) {
		if(this.isDispatchable()) {
			for(AnalyticsListener listener : getListeners()) {
				listener.onEvent(event);
			}
		}
	}
	public void dispatch(AudioDurationEvent event) {
		if(this.isDispatchable()) {
			for(AnalyticsListener listener : getListeners()) {
				listener.onEvent(event);
			}
		}
	}
	public void dispatch(AudioPlayEvent event) {
		if(this.isDispatchable()) {
			for(AnalyticsListener listener : getListeners()) {
				listener.onEvent(event);
			}
		}
	}
	public void dispatch(ScreenViewEvent event) {
		if(this.isDispatchable()) {
			for(AnalyticsListener listener : getListeners()) {
				listener.onEvent(event);
			}
		}
	}
	public void dispatch(ShareAppEvent event) {
		if(this.isDispatchable()) {
			for(AnalyticsListener listener : getListeners()) {
				listener.onEvent(event);
			}
		}
	}
	protected abstract AnalyticsConfig getConfig();
	protected abstract boolean isAnalyticsEnabled();
	public void startSession() {
		if(this.isDispatchable()) {
			for(AnalyticsListener listener : getListeners()) {
				listener.onStart();
			}
		}
	}
	public void endSession() {
		if(this.isDispatchable()) {
			for(AnalyticsListener listener : getListeners()) {
				listener.onStop();
			}
		}
	}
}
