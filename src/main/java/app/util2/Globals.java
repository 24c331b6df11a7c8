/*
 * Holds one ConfigBuilder, created at class load and shared through a static field.
 */
package app.util2;

import config.ConfigBuilder;

public abstract class Globals {
	public static final ConfigBuilder sharedInstance = new ConfigBuilder();
}
