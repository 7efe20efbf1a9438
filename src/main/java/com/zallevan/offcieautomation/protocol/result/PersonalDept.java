package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 个人所属部门. Nothing reads its fields, so every key is skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonalDept implements Serializable {
}
