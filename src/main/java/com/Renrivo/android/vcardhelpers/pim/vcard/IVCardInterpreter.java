/*
 * Receives parse events as callbacks: the start and end of the whole run, the start and end of
 * each entry and each property, and each property's group, name, parameter types and values, and
 * value list.
 */
package com.Renrivo.android.vcardhelpers.pim.vcard;

import java.util.List;

/**
 * vCard interpreter interface
 */
public interface IVCardInterpreter {
     void start();
     void end();

    void startEntry();

    void endEntry();

    void startProperty();

    void endProperty();

    void propertyGroup(String group);

    void propertyName(String name);

    void propertyParamType(String type);

    void propertyParamValue(String value);

    void propertyValues(List<String> values);
}
