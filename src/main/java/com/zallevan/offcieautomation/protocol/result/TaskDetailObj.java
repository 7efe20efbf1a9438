/*
 * Declares no fields; with ignoreUnknown, any JSON object binds to an empty instance.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskDetailObj {
}
