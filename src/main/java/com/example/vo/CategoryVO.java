package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for an activity category. No fields yet: the app only keeps lists of it.
 */
public class CategoryVO implements Serializable {
}
