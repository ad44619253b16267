package com.zalladex.grammarlib.model;

/**
 * Category entry of a MasterDescriptor; nothing reads its content.
 */
public class MasterDescriptorCategory {
}
