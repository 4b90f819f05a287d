package app.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

public class AppearanceUtils 
	{
	
	/**
	 * Get a color state list from a style as given by TypedArray.getColorStateList
	 * @param context used to load resources
	 * @param attr an attribute item retrieved from a styled TypedArray
	 * @return a color state list with all states resolved
	 */
	public static ColorStateList getColorStateList( Context context, TypedArray attr, int index )
		{
		// A referenced resource is resolved through AppCompatResources first, so selector resources
		// keep their states.
		if ( attr.hasValue(index) )
			{
			final int resourceId = attr.getResourceId(index,0);
			if ( resourceId != 0 )
				{
				final ColorStateList resolved = AppCompatResources.getColorStateList(context,resourceId);
				if ( resolved != null )
					{
					return resolved;
					}
				}
			}
		
		// On API 15 and below an inline color becomes a single-color list; -1 is the sentinel, so
		// an opaque white value falls through.
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 )
			{
			final int color = attr.getColor(index,-1);
			if ( color != -1 )
				{
				return ColorStateList.valueOf(color);
				}
			}
		
		// Last resort, which may return null when the attribute is absent.
		return attr.getColorStateList(index);
		}
	
	/**
	 * Same lookup order as the TypedArray overload, for TintTypedArray.
	 */
	public static ColorStateList getColorStateList( Context context, TintTypedArray attr, int index )
		{
		if ( attr.hasValue(index) )
			{
			final int resourceId = attr.getResourceId(index,0);
			if ( resourceId != 0 )
				{
				final ColorStateList resolved = AppCompatResources.getColorStateList(context,resourceId);
				if ( resolved != null )
					{
					return resolved;
					}
				}
			}
		
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 )
			{
			final int color = attr.getColor(index,-1);
			if ( color != -1 )
				{
				return ColorStateList.valueOf(color);
				}
			}
		
		return attr.getColorStateList(index);
		}
	
	/**
	 * Get a dimension from a style as given by TypedArray.getDimensionPixelSize
	 * @param context used to load resources
	 * @param attr an attribute item retrieved from a styled TypedArray
	 * @return a dimension with all references resolved
	 */
	public static int getDimensionPixelSize( Context context, TypedArray attr, int index, int attributeDefaultValue )
		{
		final TypedValue typedValue = new TypedValue();
		
		// A theme attribute reference like ?attr/x is resolved against the current theme.
		if ( attr.getValue(index,typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE )
			{
			final Resources.Theme theme = context.getTheme();
			
			final TypedArray dimenAttr = theme.obtainStyledAttributes(new int[]{ typedValue.data });
			
			final int retValue = dimenAttr.getDimensionPixelSize(0,attributeDefaultValue);
			
			// The temporary array must be recycled before returning.
			dimenAttr.recycle();
			
			return retValue;
			}
		else
			{
			return attr.getDimensionPixelSize(index,attributeDefaultValue);
			}
		}
	
	
	/**
	 * Resource ids go through AppCompatResources first; inline values fall back to the TypedArray.
	 */
	public static Drawable getDrawable( Context context, TypedArray attr, int index )
		{
		if ( attr.hasValue(index) )
			{
			final int resourceId = attr.getResourceId(index,0);
			if ( resourceId != 0 )
				{
				final Drawable resolved = AppCompatResources.getDrawable(context,resourceId);
				if ( resolved != null )
					{
					return resolved;
					}
				}
			}
		
		return attr.getDrawable(index);
		}
	
	
	/**
	 * Returns an index, not a value: index when set, else defaultIndex.
	 */
	static int getValueOrDefault( TypedArray attr, int index, int defaultIndex )
		{
		if ( attr.hasValue(index) )
			{
			return index;
			}
		else
			{
			return defaultIndex;
			}
		}
	
	/**
	 * Get a text appearance from the resource referenced by a styled attribute
	 * @param context used to load resources
	 * @param attr an attribute item retrieved from a themed TypedArray
	 * @return the text appearance, or null if the attribute has no resource
	 */
	public static TextAppearance getTextAppearance( Context context, TypedArray attr, int index )
		{
		TextAppearance appearance = null;
		
		if ( attr.hasValue(index) )
			{
			final int resourceId = attr.getResourceId(index,0);
			if ( resourceId != 0 )
				{
				// Only a nonzero resource id yields an appearance; otherwise null is returned.
				appearance = new TextAppearance(context,resourceId);
				}
			}
		
		return appearance;
		}
	
	
	public static boolean isLargeFont( Context context )
		{
		// Thresholds are inclusive: scale 1.3 counts as large, 2.0 as extra large.
		return context.getResources().getConfiguration().fontScale >= 1.3f;
		}
	
	
	public static boolean isExtraLargeFont( Context context )
		{
		return context.getResources().getConfiguration().fontScale >= 2.0f;
		}
	}
