/*
 * Resolves resource ids from their names at run time, so callers can refer to layouts, views,
 * strings, drawables and other resources by string. All but the two styleable lookups build a
 * "type/name" string and pass it to Resources.getIdentifier for the package TownMapApplication
 * reports. getIdentifier returns 0 when no such resource exists. The styleable lookups reflect on
 * the generated R$styleable class instead. Any exception during a lookup becomes a
 * ResourceNotFoundException carrying the requested name.
 */
package org.prirerel.mapyourtown.util;

import java.lang.reflect.Field;

import org.prirerel.mapyourtown.TownMapApplication;

public class ResourceLookup {

	/**
	 * Extends ClassNotFoundException, so it is checked: callers of each method that declares it
	 * must catch or declare it. This is why the adapters wrap every lookup in its own try block.
	 */
	public final static class ResourceNotFoundException extends ClassNotFoundException {
		private static final long serialVersionUID = 119234857198273641L;
		public ResourceNotFoundException(String resource) {
			super("Resource not found: " + resource);
		}
	}
	
	/**
	 * A null defType works because the type is given inside the name, so "foo" becomes
	 * "array/foo"; the getters below follow the same pattern. A missing entry yields 0 rather than
	 * an exception, so callers must treat 0 as not found.
	 */
	public static int getArrayId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext().getResources()
					.getIdentifier("array/" + name, null, TownMapApplication.getAppPackageName());
		}
        catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}
	
	public static int getAttrId(String name) throws ResourceNotFoundException {
		try {
			return  TownMapApplication.getAppContext().getResources()
					.getIdentifier("attr/" + name, null, TownMapApplication.getAppPackageName());
		}
        catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}
	
	public static int getColorId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext().getResources()
					.getIdentifier("color/" + name, null, TownMapApplication.getAppPackageName());
		}
        catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}
	
	public static int getDrawableId(String name) throws ResourceNotFoundException {
		try {
			return  TownMapApplication.getAppContext().getResources()
					.getIdentifier("drawable/" + name, null, TownMapApplication.getAppPackageName());
		}
        catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}
	
	/**
	 * Reads the string resource app_country and appends it after an underscore: name "map" with a
	 * country value "xx" looks up "drawable/map_xx". If app_country is missing, its id is 0 and
	 * getString throws; the catch turns that into ResourceNotFoundException.
	 */
	public static int getCountryDrawableId(String name) throws ResourceNotFoundException {
		try {
			int suffixId = TownMapApplication.getAppContext().getResources()
					.getIdentifier("string/app_country", null, TownMapApplication.getAppPackageName());
			String suffix = TownMapApplication.getAppContext().getResources().getString(suffixId);
			return  TownMapApplication.getAppContext().getResources()
					.getIdentifier("drawable/" + name + "_" + suffix, null, TownMapApplication.getAppPackageName());
		}
        catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}
	
	/**
	 * Same as getCountryDrawableId but with no separator, so "map" and "xx" give "drawable/mapxx".
	 */
	public static int getCountrySuffixDrawableId(String name) throws ResourceNotFoundException {
		try {
			int suffixId = TownMapApplication.getAppContext().getResources()
					.getIdentifier("string/app_country", null, TownMapApplication.getAppPackageName());
			String suffix = TownMapApplication.getAppContext().getResources().getString(suffixId);
			return  TownMapApplication.getAppContext().getResources()
					.getIdentifier("drawable/" + name + suffix, null, TownMapApplication.getAppPackageName());
		}
        catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}
	
	public static int getViewId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext().getResources()
					.getIdentifier("id/" + name, null, TownMapApplication.getAppPackageName());
		}
        catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}
	
	public static int getLayoutId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext().getResources()
					.getIdentifier("layout/" + name, null, TownMapApplication.getAppPackageName());
		}
        catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}
	
	public static int getStringId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext().getResources()
					.getIdentifier("string/" + name, null, TownMapApplication.getAppPackageName());
		}
        catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}
	
	/**
	 * Reads a public static field of R$styleable by name through reflection, and getField throws
	 * when no such field exists. The value is unboxed from Integer, so an int-array field fails
	 * the cast and is reported as not found.
	 */
	public static int getStyleableId(String name) throws ResourceNotFoundException {
		try {
			Class<?> res = Class.forName(TownMapApplication.getAppPackageName() + ".R$styleable");					
			Field id = res.getField(name);		
			return id != null ? (Integer) id.get(null) : 0;
		}
        catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}
	
	/**
	 * Scans every public field of R$styleable for an exact name match and returns its int array,
	 * or null when nothing matches. Other failures, such as a missing R class, are thrown as
	 * ResourceNotFoundException through sneakyThrow although nothing is declared. A caller that
	 * wants to handle them must therefore catch a broader type such as Exception.
	 */
	public static final int[] getStyleableArray(String name) {
		try {
			//Reflect the Resources so that we can check if a resource exists
			Class<?> res = Class.forName(TownMapApplication.getAppPackageName() + ".R$styleable");
			Field[] fields = res.getFields();
			int[] retval = null;
			for(Field f : fields) {
				if(f.getName().equals(name)) {     
					retval = (int[]) f.get(null);
				}
			}			
			return retval;
		}
        catch (Exception e) {
			throw sneakyThrow(new ResourceNotFoundException(name));
		}			
	}
	
	public static int getXmlId(String name) throws ResourceNotFoundException {
		try {
			return  TownMapApplication.getAppContext().getResources()
					.getIdentifier("xml/" + name, null, TownMapApplication.getAppPackageName());
		}
        catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original checked exception leaves
		// unchanged. At the call site T is inferred as RuntimeException. The RuntimeException
		// return type lets the caller write throw sneakyThrow(...), so its method needs no return
		// after that line.
		throw (T) thrown;
	}
}
