/*
 * Feeds a sticky-header list of storage volumes that the constructor obtains once from a
 * StorageVolumeFinder. Each row shows the volume's total and free size, a free-versus-used pie
 * chart and a checkbox. getHeaderId decides which rows share a header, and getHeaderView titles it
 * with the volume label. The selected string given at construction decides which rows start
 * checked. Layouts and views are found by name through ResourceLookup, and every row is freshly
 * inflated, so its chart container holds only the chart added in that call.
 */
package org.prirerel.mapyourtown.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.prirerel.mapyourtown.util.ResourceLookup.ResourceNotFoundException;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StorageAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<StorageVolume> entries;
    /**
     * Tested with String.contains against each volume path. A selection of /storage/a/maps checks
     * the volume at /storage/a, because that path occurs inside the selection text.
     */
    private String selected;

    public StorageAdapter(Context context, String selected) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.selected = selected;

        // Volumes are read only here; entries is never reassigned afterwards, so counts and rows
        // reflect the volumes found at construction.
        StorageVolumeFinder svf = new StorageVolumeFinder();
        svf.setContext(context);

        this.entries = svf.getVolumes();
    }

    public final StorageVolume getEntry(int position) {
        return this.entries.get(position);
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose labels are equal get the same id, which the sticky-header list uses to group
        // them under one header.
        return this.entries.get(position).label.hashCode();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            try {
                // Inflating against the parent with attachToRoot false applies the parent's layout
                // params without adding the view, which the list then places itself.
                convertView = inflater.inflate(ResourceLookup.getLayoutId("header"), parent, false);
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }

            try {
                holder.text = (TextView) convertView.findViewById(ResourceLookup.getViewId("text1"));
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }

            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        String headerText = "" + this.entries.get(position).label;
        holder.text.setText(headerText);

        return convertView;
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemoryHolder totalSize = null;
        MemoryHolder freeSize = null;
        ChartHolder chart = null;
        CheckHolder check = null;

        // A row keeps only its last tag, so a recycled convertView cannot give back the holders
        // that the updates below need: every row is built anew.
        convertView = null;
        if (convertView == null) {
            totalSize = new MemoryHolder();
            freeSize = new MemoryHolder();
            chart = new ChartHolder();
            check = new CheckHolder();

            try {
                convertView = inflater.inflate(ResourceLookup.getLayoutId("list_item_layout"), parent, false);
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }

            try {
                totalSize.text = (TextView) convertView.findViewById(
                        ResourceLookup.getViewId("storage_listview_text_total_memory"));
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }

            convertView.setTag(totalSize);

            try {
            freeSize.text = (TextView) convertView.findViewById(
                    ResourceLookup.getViewId("storage_listview_text_free_memory"));
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }

            convertView.setTag(freeSize);

            try {
            chart.chartContainer = (LinearLayout)convertView.findViewById(
                    ResourceLookup.getViewId("storage_listview_chart"));
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }

            convertView.setTag(chart);

            try {
                check.checkBox = (CheckBox)convertView.findViewById(
                        ResourceLookup.getViewId("storage_listview_chk"));
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }

            convertView.setTag(check);
        }

        if(totalSize != null) {
            String header = "Total memory " + this.entries.get(position).totalSizeText;
            totalSize.text.setText(header);
        }

        if(freeSize != null) {
            String header = "Free memory " + this.entries.get(position).freeSizeText;
            freeSize.text.setText(header);
        }

        if(chart != null) {
            long freeMemory = this.entries.get(position).freeBytes;
            long totalMemory = this.entries.get(position).totalBytes;
            long busyMemory = this.entries.get(position).usedBytes;

            // Integer division truncates: 3000 free and 5000 used bytes of 8000 give 37 and 62, so
            // the two slices can total slightly under 100. The products stay within long for
            // volumes below about 92 PB.
            int freePercent = (int)(freeMemory*100/totalMemory);
            int busyPercent = (int)(busyMemory*100/totalMemory);

            // Color of each Pie Chart Sections
            int[] colors = { Color.GREEN, Color.RED };

            // Instantiating CategorySeries to plot Pie Chart
            CategorySeries distributionSeries = new CategorySeries("pie");

            // Slices and colors pair by order: the first slice, free, takes GREEN and the second,
            // busy, takes RED, since one renderer is added per color in that order.
            int[] distribution = { freePercent, busyPercent };
            // Adding a slice with its values and name to the Pie Chart
            distributionSeries.add("Free memory", distribution[0]);
            distributionSeries.add("Busy memory", distribution[1]);

            DefaultRenderer defaultRenderer = new DefaultRenderer();
            for (int color : colors) {
                SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
                seriesRenderer.setColor(color);
                seriesRenderer.i(false);
                seriesRenderer.j(org.achartengine.renderer.a_2.b);
                defaultRenderer.addSeriesRenderer(seriesRenderer);
            }

            defaultRenderer.J(false);
            defaultRenderer.E(false);
            defaultRenderer.I(false);
            defaultRenderer.B(false);
            defaultRenderer.C(Color.WHITE);
            defaultRenderer.G(false);
            defaultRenderer.D(false);
            defaultRenderer.H(false);

            // The pie view built from the series and renderer is appended to this row's chart
            // container.
            chart.addChart(ChartFactory.getPieChartView(context, distributionSeries, defaultRenderer));

            if(check != null) {
                // Rows are inflated fresh, so the box starts in the layout's default state and is
                // only ever switched on here, when the selected text contains this volume's path.
                if(this.selected.contains(this.entries.get(position).path))
                    check.checkBox.setChecked(true);
            }
        }

        return convertView;
    }

    class HeaderHolder {
        TextView text;
    }

    class MemoryHolder {
        TextView text;
    }

    class ChartHolder {
        LinearLayout chartContainer;
        /**
         * Appends to whatever the container already holds; getView always passes a newly inflated
         * container, so each holds one chart.
         */
        public void addChart(GraphicalView chart) {
            chartContainer.addView(chart);
        }
    }

    class CheckHolder {
        CheckBox checkBox;
    }

}
