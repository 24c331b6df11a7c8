/*
 * Pairs an ApiKey with a TaskCompletionSource created fresh for each instance, so each holder owns
 * its own task.
 */
package app.googleapi;

import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ApiKeyTaskHolder {

	public final TaskCompletionSource taskSource = new TaskCompletionSource<>();
	public final ApiKey apiKey;

	public ApiKeyTaskHolder(ApiKey apiKey) {
		this.apiKey = apiKey;
	}
}
