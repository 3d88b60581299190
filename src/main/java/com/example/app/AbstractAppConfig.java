/*
 * Gives concrete app configurations a base that inherits the shared defaults in
 * AppConfig.AppConfigDefaults.
 */
package com.example.app;

public abstract class AbstractAppConfig extends AppConfig.AppConfigDefaults {
}
