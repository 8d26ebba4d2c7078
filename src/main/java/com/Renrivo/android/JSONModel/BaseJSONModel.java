/*
 * Maps JSONObject keys onto fields by reflection and writes the fields back out as a JSONObject.
 * Subclasses call a protected constructor. It looks up each key through getField across the class
 * chain and converts nested objects, arrays and date strings before setting the field. toJson
 * reads the runtime class's declared fields, renames them with getProperFieldName and hands each
 * value to the putJsonValue overloads, which recurse into nested models and collections. Both
 * directions drop an "m_" prefix and key matching ignores case, so "m_timestamp" is written as
 * "Timestamp" and read back from either "Timestamp" or "timestamp".
 */
package com.Renrivo.android.JSONModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseJSONModel {
	/**
	 * Returns the first declared field whose name, minus a leading "m_", equals name ignoring
	 * case. It searches the given class, then each superclass up to but not including
	 * BaseJSONModel. Null means no field matches, and the caller then skips the key.
	 */
	private Field getField(Class<? extends BaseJSONModel> classInfo,String name) {
		Field field;
		
		Field[] fieldInfos = classInfo.getDeclaredFields();
		
	    for (int i = 0; i < fieldInfos.length; i++) {
	    	String fName = fieldInfos[i].getName();
			if (fName.startsWith("m_"))
				fName = fName.substring(2);
			
			if (fName.toLowerCase().equals(name.toLowerCase()))
			{
				field = fieldInfos[i] ;
				return field;
			}
		}
	    if (!classInfo.getSuperclass().equals(BaseJSONModel.class))
	    	return getField((Class<? extends BaseJSONModel>) classInfo.getSuperclass(), name);
	    else
	    	return null;
	}
	
	/**
	 * For each key in json, finds the matching field and stores the value, converting it when the
	 * JSON type does not fit the field type; keys without a matching field are ignored. A null
	 * classInfo means the runtime class, which is also where fillCollection is looked up. Values
	 * that match no conversion go to Field.set unchanged, which unwraps boxed numbers into
	 * primitive fields and throws IllegalArgumentException on other type mismatches.
	 */
	protected BaseJSONModel(JSONObject json, Class<? extends BaseJSONModel> classInfo) throws Exception{
		if (classInfo == null)
			classInfo = this.getClass();

	    try {
	    	JSONArray jsonFieldNames = json.names();
	    	
		    for (int i = 0; i < jsonFieldNames.length(); i++) {
		    	String jsonFieldName = jsonFieldNames.getString(i);
				
				Field fieldInfo = getField(classInfo,jsonFieldName);
				if (fieldInfo!=null)
		    	{
					fieldInfo.setAccessible(true);
					Object o = json.get(jsonFieldName);
					
					// A JSON null clears a reference field instead of being stored as JSONObject.NULL;
					// primitive fields keep their value.
					if (o == JSONObject.NULL){
						if (!fieldInfo.getType().isPrimitive())
							fieldInfo.set(this, null);
						continue;
					}
					
					if (!fieldInfo.getType().isAssignableFrom(o.getClass())){
						if (JSONObject.class.isAssignableFrom(o.getClass()) && BaseJSONModel.class.isAssignableFrom(fieldInfo.getType()))
					    {
					        JSONObject jvalue = (JSONObject) o;
					        
					        // A nested JSON object becomes a new instance of the field's model
					        // type through its public (JSONObject) constructor, so such types need
					        // one.
					        Constructor<?> con = fieldInfo.getType().getConstructor(JSONObject.class);
					        if (con == null)
					        	throw new Exception("Feld '" + fieldInfo.getName() + "': Klasse '" + fieldInfo.getType().getName() + "' hat keinen Konstruktor, der ein JSONObject akzeptiert.");
					        o = con.newInstance(jvalue);
					    }
						else if(JSONArray.class.isAssignableFrom(o.getClass()) && Collection.class.isAssignableFrom(fieldInfo.getType())){
							
							JSONArray arr = (JSONArray) o;
							// Collections are filled by the subclass's own fillCollection(String,
							// JSONArray), which receives the Java field name such as "m_items". o
							// is then nulled so the field is not overwritten with the raw array.
							Method filler = classInfo.getDeclaredMethod("fillCollection", String.class, JSONArray.class);
							filler.setAccessible(true);
							filler.invoke(this, fieldInfo.getName(), arr);
				        	
							o = null;
							
						}
						else if (String.class.isAssignableFrom(o.getClass())
								&& Date.class.isAssignableFrom(fieldInfo.getType())){
							String msString = (String)o;
							// Takes the digits after '(' up to any offset or ')': "/Date(1300000000000+0100)/"
							// gives 1300000000000 ms, and the offset is discarded.
							msString = msString.substring(msString.indexOf('(') + 1);
							// end starts at 1 so the first character is always kept, which lets a
							// leading minus sign through: "(-5)" yields "-5", a date 5 ms before
							// the epoch.
							int end = 1;
							while (end < msString.length() && Character.isDigit(msString.charAt(end)))
								end++;
							msString = msString.substring(0, Math.min(end, msString.length()));
							o = new Date(Long.parseLong(msString));
						}
					}
					if ( o!= null)
						fieldInfo.set(this,o);
		    	}
			}
	    }catch (Exception ex){
	    	throw ex;
	    }
	}
	
	protected BaseJSONModel(JSONObject json) throws Exception{
		this(json, null);
	}
	
	protected BaseJSONModel(){
		
	}
	
	
	/**
	 * Drops an "m_" prefix and upper-cases the first character: "m_timestamp" becomes "Timestamp"
	 * and "id" becomes "Id".
	 */
	private String getProperFieldName(String original){
		String temp;
		String jsonFieldName = original;
		if (jsonFieldName.startsWith("m_"))
			jsonFieldName = jsonFieldName.substring(2);
		temp = new String(new char[]{jsonFieldName.charAt(0)});
		temp = temp.toUpperCase();
		jsonFieldName = temp + jsonFieldName.substring(1);
		return jsonFieldName;
	}

	/**
	 * Array counterpart of the keyed overload below, used for collection elements so that models
	 * and collections nested inside a collection are converted recursively.
	 */
	@SuppressWarnings("unchecked")
	private void putJsonValue(JSONArray jArray,Object value) throws Exception{
		if (value != null)
        {
            if (BaseJSONModel.class.isAssignableFrom(value.getClass()))
            {
                JSONObject jsonObj = ((BaseJSONModel)value).toJson();
                jArray.put(jsonObj);
            } 
            else if (Collection.class.isAssignableFrom(value.getClass()))
            {
                Collection v = (Collection) value;
                JSONArray coll = new JSONArray();
                for (Object o : v)
                {
                    this.putJsonValue(coll, o);
                }
                jArray.put(coll);
            }
            else 
            {
            	jArray.put(value);
            }
        }
        else
        {
        	jArray.put(null);
        }
	}
	
	/**
	 * Models become their toJson() object, collections become a JSONArray built element by
	 * element, and anything else is stored as is. A null value goes through JSONObject.put, which
	 * removes the key, so null fields are absent from the output and are left untouched when the
	 * object is read back.
	 */
	@SuppressWarnings("unchecked")
	private void putJsonValue(JSONObject jObject,String fieldName,Object value) throws Exception{
		if (value != null)
        {
            if (BaseJSONModel.class.isAssignableFrom(value.getClass()))
            {
                JSONObject jsonObj = ((BaseJSONModel)value).toJson();
                jObject.put(fieldName, jsonObj);
            } 
            else if (Collection.class.isAssignableFrom(value.getClass()))
            {
                Collection v = (Collection) value;
                JSONArray coll = new JSONArray();
                for (Object o : v)
                {
                    this.putJsonValue(coll, o);
                }
                jObject.put(fieldName, coll);
            }
            else 
            {
            	jObject.put(fieldName, value);
            }
        }
        else
        {
        	jObject.put(fieldName, null);
        }
	}
	
	
	/**
	 * Serializes only the fields declared on the runtime class, in reflection order, and wraps any
	 * failure in an Exception whose cause is the original error.
	 */
	public JSONObject toJson() throws Exception{
		JSONObject returnvalue = new JSONObject();
		Class<?> c = this.getClass();
		
		try{
			Class<? extends BaseJSONModel> classInfo = (Class<? extends BaseJSONModel>) c;
		    
		    Field[] fieldInfos = classInfo.getDeclaredFields();
		    
		    for (int i = 0; i < fieldInfos.length; i++) 
		    {
		    	String jsonFieldName = getProperFieldName(fieldInfos[i].getName());
		    	
		    	fieldInfos[i].setAccessible(true);
		    	Object value = fieldInfos[i].get(this);
		    	
		    	this.putJsonValue(returnvalue , jsonFieldName, value);
		    }
		}
	    catch (Exception ex)
	    {
	    	throw new Exception("Fehler beim Umwandeln des JSONModels in ein JSONObject, siehe inner exception.", ex);
	    }
	    return returnvalue;
	}

}
