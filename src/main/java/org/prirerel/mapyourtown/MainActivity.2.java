package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PathDashPathEffect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.graphhopper.PathWrapper;
import com.graphhopper.util.GPXEntry;
import com.graphhopper.util.InstructionList;
import com.graphhopper.util.PointList;
import com.graphhopper.util.shapes.GHPoint;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prirerel.mapyourtown.util.ResourceLookup;
import org.prirerel.mapyourtown.util.ResourceLookup.ResourceNotFoundException;
import org.prirerel.views.STextView;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.model.MapViewPosition;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements
		LocationOverlay.LocationOverlayListener,
		SharedPreferences.OnSharedPreferenceChangeListener {
	Bitmap balloonBitmap;

	Polyline routePolyline, altRoutePolyline;

	Marker startMarker;
	Marker endMarker;
	ArrayList<Marker> markers;
	Marker currentMarker;
	protected ArrayList<LayerManager> layerManagers = new ArrayList<>();
	protected ArrayList<MapViewPosition> mapPositions = new ArrayList<>();
	private float displayDensity;
	SearchResult endRoute;
	Boolean routeEnabled;

	private AlertDialog colorDialog;
	Marker balloonMarker;
	Marker positionMarker;

	/**
	 * Private method used to create the favorite icon (ImageView) a colored pin
	 */
	private ImageView createFavoriteIcon() {
		final ImageView icon = new ImageView(this);
		try {
			icon.setImageResource(ResourceLookup.getDrawableId("fav_blue"));
		} catch (ResourceNotFoundException e) {			
			e.printStackTrace();
		}
		icon.setClickable(true);
		icon.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// initiate a dialog to ask which color
				final Dialog picker;
				// The material alert theme exists only from Android 5, so older versions get the
				// default dialog style.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
				{
				/**
				 * Use the material dialog, for android 5 +
				 */
					picker = new Dialog(MainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
				}else
				{
				/**
				 * Use regular dialog if android lower than 5
				 */
					picker = new Dialog(MainActivity.this);
				}
				
				// first, create an empty layout
				LinearLayout layout = new LinearLayout(MainActivity.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				// inner layout one
				LinearLayout layoutOne = new LinearLayout(MainActivity.this);				
				layoutOne.setOrientation(LinearLayout.HORIZONTAL);
				layoutOne.setGravity(Gravity.CENTER);
				layoutOne.setPadding(10, 10, 10, 10);
				// imageview 1
				ImageView imageOne = new ImageView(MainActivity.this);
				// Equal weights of 1.0 share each row's width evenly among its four pins.
				TableLayout.LayoutParams paramsImg = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageOne.setLayoutParams(paramsImg);
				try {
					imageOne.setImageResource(ResourceLookup.getDrawableId("fav_blue_pr"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				imageOne.setClickable(true);
				imageOne.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_blue"));
							// The tag is set only after the image change succeeds. If the colour
							// drawable is missing, the icon and tag keep their previous values and
							// the dialog stays open.
							icon.setTag(1);
							picker.dismiss();
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}						
					}
				});
				// imageview 2
				ImageView imageTwo = new ImageView(MainActivity.this);
				try {
					imageTwo.setImageResource(ResourceLookup.getDrawableId("fav_brown_pr"));
				} catch (ResourceNotFoundException e) {		
					e.printStackTrace();
				}
				TableLayout.LayoutParams paramsImg2 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageTwo.setLayoutParams(paramsImg2);
				imageTwo.setClickable(true);
				imageTwo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_brown"));
							icon.setTag(2);
							picker.dismiss();
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}						
					}
				});
				// imageview 3
				ImageView imageThree = new ImageView(MainActivity.this);
				TableLayout.LayoutParams paramsImg3 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageThree.setLayoutParams(paramsImg3);
				try {
					imageThree.setImageResource(ResourceLookup.getDrawableId("fav_green_pr"));
				} catch (ResourceNotFoundException e) {		
					e.printStackTrace();
				}
				imageThree.setClickable(true);
				imageThree.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_green"));
							icon.setTag(3);
							picker.dismiss();
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}						
					}
				});
				// imageview 4
				ImageView imageFour = new ImageView(MainActivity.this);
				TableLayout.LayoutParams paramsImg4 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageFour.setLayoutParams(paramsImg4);
				try {
					imageFour.setImageResource(ResourceLookup.getDrawableId("fav_orange_pr"));
				} catch (ResourceNotFoundException e) {		
					e.printStackTrace();
				}
				imageFour.setClickable(true);
				imageFour.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_orange"));						
							icon.setTag(4);
							picker.dismiss();
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}						
					}
				});
				// add imageview into the inner layout 1
				layoutOne.addView(imageOne);
				layoutOne.addView(imageTwo);
				layoutOne.addView(imageThree);
				layoutOne.addView(imageFour);
				// inner layout two
				LinearLayout layoutTwo = new LinearLayout(MainActivity.this);				
				layoutTwo.setOrientation(LinearLayout.HORIZONTAL);
				layoutTwo.setGravity(Gravity.CENTER);
				layoutTwo.setPadding(10, 10, 10, 10);
				// imageview 5
				ImageView imageOne2 = new ImageView(MainActivity.this);
				TableLayout.LayoutParams paramsImg5 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageOne2.setLayoutParams(paramsImg5);
				try {
					imageOne2.setImageResource(ResourceLookup.getDrawableId("fav_pink_pr"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				imageOne2.setClickable(true);
				imageOne2.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_pink"));
							icon.setTag(5);
							picker.dismiss();
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}						
					}
				});
				// imageview 6
				ImageView imageTwo2 = new ImageView(MainActivity.this);
				try {
					imageTwo2.setImageResource(ResourceLookup.getDrawableId("fav_purple_pr"));
				} catch (ResourceNotFoundException e) {		
					e.printStackTrace();
				}
				TableLayout.LayoutParams paramsImg6 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageTwo2.setLayoutParams(paramsImg6);
				imageTwo2.setClickable(true);
				imageTwo2.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_purple"));
							// Unlike the first four choices, this one closes the dialog even when
							// the drawable is missing.
							icon.setTag(6);
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}
						picker.dismiss();
					}
				});
				// imageview 7
				ImageView imageThree2 = new ImageView(MainActivity.this);
				TableLayout.LayoutParams paramsImg7 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageThree2.setLayoutParams(paramsImg7);
				try {
					imageThree2.setImageResource(ResourceLookup.getDrawableId("fav_red_pr"));
				} catch (ResourceNotFoundException e) {		
					e.printStackTrace();
				}
				imageThree2.setClickable(true);
				imageThree2.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_red"));
							icon.setTag(7);
							picker.dismiss();
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}						
					}
				});
				// imageview 8
				ImageView imageFour2 = new ImageView(MainActivity.this);
				TableLayout.LayoutParams paramsImg8 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageFour2.setLayoutParams(paramsImg8);
				try {
					imageFour2.setImageResource(ResourceLookup.getDrawableId("fav_yellow_pr"));
				} catch (ResourceNotFoundException e) {		
					e.printStackTrace();
				}
				imageFour2.setClickable(true);
				imageFour2.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_yellow"));						
							icon.setTag(8);
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}
						picker.dismiss();
					}
				});
				// add imageview into the inner layout 2
				layoutTwo.addView(imageOne2);
				layoutTwo.addView(imageTwo2);
				layoutTwo.addView(imageThree2);
				layoutTwo.addView(imageFour2);
				// set the dialog title
				try {
					picker.setTitle(MainActivity.this.getResources().getString(ResourceLookup.getStringId("fv_color")));
				} catch (ResourceNotFoundException e) {				
					e.printStackTrace();
				}
				// Two rows of four pins make up the picker: the first row holds colours 1 to 4 and
				// the second row holds colours 5 to 8.
				layout.addView(layoutOne);
				layout.addView(layoutTwo);
				// Set the dialog content
				picker.setContentView(layout);
				picker.show();
			}			
		});
		icon.setTag(1);
		return icon;
	}
	
	/**
	 * Create list of instruction markers.
	 * Returns null if the marker bitmap could not be created.
	 */
	private ArrayList<Marker> buildInstructionMarkers(final PathWrapper resp) {
		ArrayList<Marker> markerList = new ArrayList<Marker>();
		final InstructionList il = resp.getInstructions();
		List<Map<String, Object>> instructionList = il.createJson();
		final List<GPXEntry> geometry = il.createGPXList();
		
		int drawableId = -1;
		try {
			drawableId = ResourceLookup.getDrawableId("cursor");
		} catch (ResourceNotFoundException e) {		
			e.printStackTrace();
		}
		TextView textView = new TextView(this);
        // If the cursor drawable is not found, drawableId stays -1 and getDrawable fails here,
        // before any marker is built.
        BalloonRenderer.setBackgroundDrawable(
        		textView, 
        		getResources().getDrawable(drawableId));
        // The cursor bitmap is shared by every instruction marker in this route. Its reference
        // count is raised once so the markers can hold it while it stays on the map.
        balloonBitmap = BalloonRenderer.createBitmap(this, textView);
        if (balloonBitmap == null) {
        	return null;
        }
        balloonBitmap.incrementRefCount();
		// convert List<Map<String, Object>> into JSONArray
		JSONArray routes = new JSONArray();
		// Each instruction map is copied entry by entry into a JSONObject so the marker loop can
		// read fields by name; a put that fails drops only that one key.
		for (Map<String, Object> map : instructionList) {
			JSONObject obj = new JSONObject();
			Iterator<Entry<String, Object>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> pairs = it.next();
				String key = pairs.getKey();
				Object value = pairs.getValue();
				try {
					obj.put(key, value);
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}
			routes.put(obj);
		}
		// create markers and balloon markers
		for (int i = 0; i < routes.length(); i++) {
			JSONObject obj = null;
			try {
				obj = routes.getJSONObject(i);
				// Any missing key throws JSONException, which is caught below, so that instruction
				// gets no marker while the rest of the list is still built.
				final String sign = obj.get("sign").toString();
				final String text = obj.get("text").toString();
				// only read so that a missing entry skips this instruction
				obj.get("time").toString();
				obj.get("distance").toString();
				String intervalString = obj.get("interval").toString();
				// The interval arrives as text such as "[12, 20]"; stripping the brackets and
				// spaces leaves "12,20", which splits into the start and end indices into the GPX
				// geometry.
				intervalString = intervalString.replaceAll("\\[", "");
				intervalString = intervalString.replaceAll("\\]", "");
				intervalString = intervalString.replaceAll(" ", "");
				String intervalArray[] = intervalString.split(",");
				int indices[] = new int[intervalArray.length];
				int tmp;
				// An entry that is not a number leaves its slot at 0, so the instruction falls
				// back to the first geometry point rather than being skipped.
				for (int j = 0; j < intervalArray.length; j++) {
					try {
						tmp = Integer.parseInt(intervalArray[j]);
						indices[j] = tmp;
					} catch (NumberFormatException nfe) {
						// not a valid integer
					}
				}
				int fromIndex = indices[0];
				int toIndex = indices[1];
				// The marker sits at the first point of the instruction's interval, so an interval
				// of [12, 20] places the balloon trigger at geometry entry 12, the point where the
				// manoeuvre begins.
				GHPoint middleInstructionPosition = geometry.get(fromIndex);
				Marker msg = new Marker(
						new LatLong(
								middleInstructionPosition.lat,
								middleInstructionPosition.lon),
						         balloonBitmap, 
						         0, 
						         0) {
				             @Override 
				             public boolean onTap(LatLong arg0, 
				            		      Point arg1, Point arg2) {
				               // Only a tap inside this marker's bitmap opens a balloon; other
				               // taps go to the default handling so other layers can still react.
				               if (contains(arg1,arg2)) {							
				            	   // another click while balloon window not removed?
					            	if (balloonMarker != null) {
					            		layerManagers.get(0).getLayers().remove(balloonMarker);											
					                }
					            	LinearLayout outer = new LinearLayout(
					            			MainActivity.this);																	
									outer.setOrientation(LinearLayout.HORIZONTAL);
									try {
										// create an image view
										ImageView iv = new ImageView(MainActivity.this);
										// select the sign bitmap
										int drawableId_;										
										// The sign is the routing instruction code; negative
										// values turn left, positive values turn right, and any
										// code not listed here gets the neutral icon.
										switch(Integer.parseInt(sign)){
										case 0: // straight
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_straight");
											break;
										case -1: // slight left
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_slight_left");
											break;
										case -2: // left
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_left");
											break;
										case -3: // sharp left
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_sharp_left");
											break;
										case 1: // slight right
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_slight_right");
											break;
										case 2: // right
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_right");
											break;
										case 3: // sharp right
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_sharp_right");
											break;
										case 4: // finish
											drawableId_ = ResourceLookup.getDrawableId("routing_finish");
											break;
										case 5: // via point reached
											drawableId_ = ResourceLookup.getDrawableId("routing_via");
											break;
										case 6: // roundabout
											drawableId_ = ResourceLookup.getDrawableId("routing_roundabout");
											break;
										default:
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_none");
											break;										
										}									
										iv.setImageResource(drawableId_);										
										// add the imageview
										LinearLayout.LayoutParams layoutParams = 
											new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT);										
										outer.addView(iv, layoutParams);										
									} catch (ResourceNotFoundException e) {		
										e.printStackTrace();
									}									
									// create a text view
									final STextView tv = new STextView(MainActivity.this);
									tv.setTypeface(null, Typeface.BOLD);
									tv.setMaxEms(14);
									tv.setTextSize(16);
									tv.setTextColor(Color.BLACK);
									tv.setText(text);
									// add the text view
									LinearLayout.LayoutParams layoutParams = 
										new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
									outer.addView(tv, layoutParams);									
									try {
										BalloonRenderer.setBackgroundDrawable(outer,
												getResources().getDrawable(
														ResourceLookup.getDrawableId("balloon_overlay_unfocused")));
									} catch (ResourceNotFoundException e) {		
										e.printStackTrace();
									}	
									
									// The rendered balloon replaces the shared field, so later
									// instruction markers built from this field draw this bitmap,
									// not the cursor bitmap.
									balloonBitmap = BalloonRenderer.createBitmap(MainActivity.this, outer);
									if (balloonBitmap != null) {
										balloonBitmap.incrementRefCount();
									}
									balloonBitmap.incrementRefCount();
				                	// The vertical offset of minus half the bitmap height lifts
				                	// the balloon so its lower edge sits on the tapped point
				                	// instead of being centred on it.
				                	balloonMarker = new Marker(
				            			arg0,
								         balloonBitmap, 
								         0, 
								         -balloonBitmap.getHeight() / 2) {
				                		@Override 
				                		public boolean onTap(LatLong arg0, 
				                				Point arg1, Point arg2) {
				                			// Tapping the open balloon removes it. Returning false
				                			// lets the tap still reach other layers.
				                			if (contains(arg1,arg2)) {												
				                				layerManagers.get(0).getLayers().remove(this);											
				                			}
				                			return false;
				                		}
				                	};
				                	// The map is centred on the tapped point before the balloon is
				                	// added, so the balloon opens in view.
				                	mapPositions.get(0).animateTo(arg0);
									layerManagers.get(0).getLayers().add(balloonMarker);									
				            	return true;
				              }
				               return super.onTap(arg0, arg1, arg2);
				            }	
				      	};
				markerList.add(msg);		
			} catch (JSONException e) {					
				e.printStackTrace();
			}
		}
		return markerList;
	}
	
	/**
	 * Converts a drawable resource into a mapsforge bitmap and anchors it with no offset, so the
	 * icon is centred on the location.
	 */
	private Marker createIconMarker2(LatLong location, int resourceId) {
		Drawable iconDrawable = getResources().getDrawable(resourceId);
		Bitmap iconBitmap = AndroidGraphicFactory.convertToBitmap(iconDrawable);
		Marker marker = new Marker(location, iconBitmap, 0, 0);
		return marker;
	}
	
	/**
	 * Removes every route-related layer from the first map only. Null fields are skipped, so this
	 * is safe to call before any route exists. The fields keep their references after removal.
	 */
	private void clearOverlays() {
		if (startMarker != null) {
			layerManagers.get(0).getLayers().remove(startMarker);
		}
		if (endMarker != null) {
			layerManagers.get(0).getLayers().remove(endMarker);
		}
		if (routePolyline != null) {
			layerManagers.get(0).getLayers().remove(routePolyline);
		}
		if (altRoutePolyline != null) {
			layerManagers.get(0).getLayers().remove(altRoutePolyline);
		}
		if (markers != null) {
			// Markers are removed one by one because each was added as its own layer.
			for (int i = 0; i < markers.size(); i++) {
				layerManagers.get(0).getLayers().remove(markers.get(i));
			}
		}
		if (currentMarker != null) {
			layerManagers.get(0).getLayers().remove(currentMarker);			
		}
	}
	
	
	/**
	 * Builds the solid route line from the points of the path.
	 */
	private Polyline createRoutePolyline(PathWrapper resp) {
		Paint polylinePaint = AndroidGraphicFactory.INSTANCE.createPaint();
		polylinePaint.setStyle(Style.STROKE);
		polylinePaint.setColor(Color.argb(210, 113, 105, 252));
		polylinePaint.setStrokeWidth(8 * displayDensity);
		Polyline routePolyline = new Polyline(
				polylinePaint, 
				AndroidGraphicFactory.INSTANCE);
		// Points are appended to the polyline's own list in path order, so the line follows the
		// route from start to end.
		List<LatLong> geoPoints = routePolyline.getLatLongs();
		final PointList tmp = resp.getPoints();
		for (int j = 0; j < resp.getPoints().size();j++) {
			LatLong geoPoint = new LatLong(
				    tmp.getLat(j),
				    tmp.getLon(j));
			geoPoints.add(geoPoint);
		}
		return routePolyline;
	}

    /**
     * @param resp
     * @return the line with direction
     */
    private Polyline createDashedPolyline(PathWrapper resp) {
        Paint dashedPaint = AndroidGraphicFactory.INSTANCE.createPaint();
        dashedPaint.setColor(android.graphics.Color.BLACK);
        dashedPaint.setStyle(Style.STROKE);
        float pathDash = 8 * displayDensity;
        float pathBreadth = 6 * displayDensity;
        float spacing = 32 * displayDensity;
        float phase = displayDensity * 0;
        // The path effect is set on the underlying Android paint, because the mapsforge Paint does
        // not expose path effects.
        android.graphics.Paint rawPaint = AndroidGraphicFactory.getPaint(dashedPaint);
        android.graphics.Path p = createArrowPath(pathDash, pathBreadth);
        // ROTATE turns each arrow to follow the line's heading. A spacing of 32 dp places one
        // arrow about every four arrow lengths. A phase of 0 starts the first arrow at the route
        // start.
        rawPaint.setPathEffect(new PathDashPathEffect(p, spacing, phase, PathDashPathEffect.Style.ROTATE));

		Polyline dashedPolyline =
		new Polyline(dashedPaint, AndroidGraphicFactory.INSTANCE);
		List<LatLong> geoPoints = dashedPolyline.getLatLongs();
		final PointList tmp = resp.getPoints();
		for (int j = 0; j < resp.getPoints().size();j++) {
			LatLong geoPoint = new LatLong(
				    tmp.getLat(j),
				    tmp.getLon(j));
			geoPoints.add(geoPoint);
		}
    	return dashedPolyline;
    }

}
