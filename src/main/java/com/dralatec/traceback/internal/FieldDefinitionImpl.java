/*
 * Holds the search criteria for locating a field by type: the type sought, how many matches to
 * skip, whether only an exact type counts, modifier bit masks to require or reject, whether and
 * how far to climb superclasses, and types to ignore. The nested Builder writes straight into one
 * private instance and returns that same instance from build(). configure() offers a one-shot
 * alternative that first calls reset(), so both paths start from the same defaults.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link FieldDefinition}.
 */
public final class FieldDefinitionImpl implements FieldDefinition {

    private Class typeToFind;
    private int skipFieldCount;
    /**
     * Defaults to true after reset(), so only an exact type match counts unless the caller turns
     * it off.
     */
    private boolean exactTypeOnly;
    private int includedModifiers;
    private int excludedModifiers;
    private boolean searchSuperclass;
    /**
     * reset() leaves this at 0, while the one-argument searchInSuperclass sets -1, so the two are
     * distinct states.
     */
    private int superLevelLimit;
    /**
     * Created once and only cleared by reset(), never replaced, so references obtained through
     * getTypesToIgnore stay attached to this definition.
     */
    private List<Class> typesToIgnore = new ArrayList<>();

    /**
     * Package-private, so outside this package instances come only from the Builder.
     */
    FieldDefinitionImpl() {
        reset();
    }

    final void reset() {
        typeToFind = null;
        skipFieldCount = 0;
        exactTypeOnly = true;
        includedModifiers = 0;
        excludedModifiers = 0;
        searchSuperclass = false;
        superLevelLimit = 0;
        typesToIgnore.clear();
    }

    /**
     * Because reset() runs first, any types previously added to typesToIgnore are dropped; this
     * method offers no way to supply them again.
     */
    final void configure(Class typeToFind, int skipFieldCount, boolean exactTypeOnly,
                         int includedModifiers, int excludedModifiers,
                         boolean searchSuperclass, int superLevelLimit) {
        reset();

        this.typeToFind = typeToFind;
        this.skipFieldCount = skipFieldCount;
        this.exactTypeOnly = exactTypeOnly;
        this.includedModifiers = includedModifiers;
        this.excludedModifiers = excludedModifiers;
        this.searchSuperclass = searchSuperclass;
        this.superLevelLimit = superLevelLimit;
    }

    @Override
    public Class getTypeToFind() {
        return typeToFind;
    }

    @Override
    public int getSkipFields() {
        return skipFieldCount;
    }

    @Override
    public boolean shouldSearchForExactType() {
        return exactTypeOnly;
    }

    @Override
    public int getModifiersToInclude() {
        return includedModifiers;
    }

    @Override
    public int getModifiersToExclude() {
        return excludedModifiers;
    }

    @Override
    public boolean shouldSearchInSuperclass() {
        return searchSuperclass;
    }

    @Override
    public int getSuperLevelLimit() {
        return superLevelLimit;
    }

    @Override
    public List<Class> getTypesToIgnore() {
        // Returns the live list rather than a copy, so changes made by the caller change this
        // definition.
        return typesToIgnore;
    }

    public static final class Builder implements FieldDefinitionBuilder {

        private FieldDefinitionImpl definition;

        public Builder() {
            definition = new FieldDefinitionImpl();
        }

        @Override
        public FieldDefinitionBuilder setTypeToFind(Class typeToFind) {
            definition.typeToFind = typeToFind;

            return this;
        }

        @Override
        public FieldDefinitionBuilder skipFields(int skipFieldCount) {
            definition.skipFieldCount = skipFieldCount;

            return this;
        }

        @Override
        public FieldDefinitionBuilder searchForExactType(boolean exactTypeOnly) {
            definition.exactTypeOnly = exactTypeOnly;

            return this;
        }

        @Override
        public FieldDefinitionBuilder addModifiersToInclude(int modifiers) {
            // Bits accumulate with OR and cannot be removed except by reset(): adding
            // Modifier.STATIC (8) and then Modifier.FINAL (16) leaves 24, so both are included.
            definition.includedModifiers |= modifiers;

            return this;
        }

        @Override
        public FieldDefinitionBuilder addModifiersToExclude(int modifiers) {
            definition.excludedModifiers |= modifiers;

            return this;
        }

        @Override
        public FieldDefinitionBuilder searchInSuperclass(boolean searchSuperclass) {
            definition.searchSuperclass = searchSuperclass;
            // The single-argument form always overwrites any limit set earlier with -1.
            definition.superLevelLimit = -1;

            return this;
        }

        @Override
        public FieldDefinitionBuilder searchInSuperclass(boolean searchSuperclass, int upLevelLimit) {
            definition.searchSuperclass = searchSuperclass;
            definition.superLevelLimit = upLevelLimit;

            return this;
        }

        @Override
        public FieldDefinitionBuilder addTypeToIgnore(Class typeToIgnore) {
            definition.typesToIgnore.add(typeToIgnore);

            return this;
        }

        @Override
        public FieldDefinition build() {
            // Returns the builder's own instance, not a copy, so setter calls or reset() after
            // build() alter the object already returned.
            return definition;
        }

        @Override
        public FieldDefinitionBuilder reset() {
            // Clears the shared instance in place, which also affects any definition previously
            // returned by build().
            definition.reset();

            return this;
        }
    }
}
