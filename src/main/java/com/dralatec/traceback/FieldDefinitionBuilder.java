/*
 * Declares the steps of a chained builder for FieldDefinition. Every setter and reset return a
 * FieldDefinitionBuilder, so calls can be strung together, and build returns the FieldDefinition.
 * The two searchInSuperclass forms differ only by an added int level limit.
 */
package com.dralatec.traceback;

/**
 * Builds a FieldDefinition step by step.
 */
public interface FieldDefinitionBuilder {

    FieldDefinitionBuilder setTypeToFind(Class typeToFind);

    FieldDefinitionBuilder skipFields(int skipFieldCount);

    FieldDefinitionBuilder searchForExactType(boolean exactTypeOnly);

    FieldDefinitionBuilder addModifiersToInclude(int modifiers);

    FieldDefinitionBuilder addModifiersToExclude(int modifiers);

    FieldDefinitionBuilder searchInSuperclass(boolean searchSuperclass);

    FieldDefinitionBuilder searchInSuperclass(boolean searchSuperclass, int upLevelLimit);

    FieldDefinitionBuilder addTypeToIgnore(Class typeToIgnore);

    FieldDefinition build();

    FieldDefinitionBuilder reset();
}
