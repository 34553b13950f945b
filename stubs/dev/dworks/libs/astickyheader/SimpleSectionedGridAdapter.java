/*
 * A small working replacement for the StickyHeader library's SimpleSectionedGridAdapter, not the
 * real library. It wraps a grid's adapter and puts a header row before each section: the
 * previous section's last row is filled up with empty cells, then the header takes one whole row
 * (its first cell shows the section's title from the header layout, the other cells are empty).
 * An empty cell is the cell before it drawn invisible, so that its row keeps that cell's height
 * (GridView starts a row below the last cell of the row before it).
 * The row width is the grid's column count (1 while the grid has not measured its columns).
 * Headers and empty cells are not enabled; the wrapped adapter's cells keep their own positions
 * in their own getView calls.
 */
package dev.dworks.libs.astickyheader;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

public class SimpleSectionedGridAdapter extends BaseAdapter {

	public static class Section {
		int firstPosition;
		CharSequence title;

		public Section(int firstPosition, CharSequence title) {
			this.firstPosition = firstPosition;
			this.title = title;
		}
	}

	private static class Filler {
		Object shown;

		Filler(Object before) {
			shown = before instanceof Filler ? ((Filler) before).shown : before;
		}
	}

	private Context context;
	private BaseAdapter baseAdapter;
	private int headerLayoutId;
	private int headerTextViewId;
	private GridView gridView;
	private Section[] sections = new Section[0];
	/* one entry per grid cell: Integer = position in the wrapped adapter, Section = header, Filler = empty */
	private ArrayList<Object> cells = new ArrayList<Object>();
	private int cellsColumns = -1;
	private boolean cellsStale = true;

	/* headerViewId (the header layout's root) is not needed to show the title */
	public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter, int headerLayoutId,
			int headerViewId, int headerTextViewId) {
		this.context = context;
		this.baseAdapter = baseAdapter;
		this.headerLayoutId = headerLayoutId;
		this.headerTextViewId = headerTextViewId;
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public void setSections(Section... sections) {
		this.sections = sections;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		cellsStale = true;
		super.notifyDataSetChanged();
	}

	private ArrayList<Object> getCells() {
		int columns = gridView != null && gridView.getNumColumns() > 0 ? gridView.getNumColumns() : 1;
		if (!cellsStale && columns == cellsColumns)
			return cells;
		cells = new ArrayList<Object>();
		for (int i = 0; i < baseAdapter.getCount(); i++) {
			for (int s = 0; s < sections.length; s++) {
				if (sections[s].firstPosition != i)
					continue;
				while (cells.size() % columns != 0)
					cells.add(new Filler(cells.get(cells.size() - 1)));
				cells.add(sections[s]);
				for (int c = 1; c < columns; c++)
					cells.add(new Filler(sections[s]));
			}
			cells.add(Integer.valueOf(i));
		}
		cellsColumns = columns;
		cellsStale = false;
		return cells;
	}

	@Override
	public int getCount() {
		return getCells().size();
	}

	@Override
	public Object getItem(int position) {
		Object cell = getCells().get(position);
		if (cell instanceof Integer)
			return baseAdapter.getItem(((Integer) cell).intValue());
		return cell;
	}

	@Override
	public long getItemId(int position) {
		Object cell = getCells().get(position);
		if (cell instanceof Integer)
			return baseAdapter.getItemId(((Integer) cell).intValue());
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return baseAdapter.getViewTypeCount() * 2 + 2;
	}

	@Override
	public int getItemViewType(int position) {
		Object cell = getCells().get(position);
		if (cell instanceof Integer)
			return baseAdapter.getItemViewType(((Integer) cell).intValue());
		if (cell instanceof Section)
			return baseAdapter.getViewTypeCount();
		Object shown = ((Filler) cell).shown;
		if (shown instanceof Section)
			return baseAdapter.getViewTypeCount() + 1;
		return baseAdapter.getViewTypeCount() + 2 + baseAdapter.getItemViewType(((Integer) shown).intValue());
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Object cell = getCells().get(position);
		return cell instanceof Integer && baseAdapter.isEnabled(((Integer) cell).intValue());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object cell = getCells().get(position);
		if (cell instanceof Filler) {
			View view = getCellView(((Filler) cell).shown, convertView, parent);
			view.setVisibility(View.INVISIBLE);
			return view;
		}
		return getCellView(cell, convertView, parent);
	}

	private View getCellView(Object cell, View convertView, ViewGroup parent) {
		if (cell instanceof Integer)
			return baseAdapter.getView(((Integer) cell).intValue(), convertView, parent);
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(context).inflate(headerLayoutId, parent, false);
		((TextView) view.findViewById(headerTextViewId)).setText(((Section) cell).title);
		return view;
	}
}
