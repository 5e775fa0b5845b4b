/*
 * Backs an expandable drawer menu: group rows come from a header list, and child rows come from a
 * map keyed by those same header objects. Headers with id -2 and -3 are drawn as fixed panels
 * whose buttons open pages or settings dialogs, while every other header and each child is a
 * navigable category row. Tapping a category either switches the main ViewPager to the matching
 * top-menu tab or opens a category screen, then closes the right-hand drawer. Group views are
 * tagged -1, -2 or -3 so that a recycled view is reused only for a regular header.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrarex.aljadid24.MainActivity;
import com.cyrarex.aljadid24.R;
import com.cyrarex.aljadid24.RubriqueActivity;
import com.cyrarex.aljadid24.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import models.MenuItem;

import utils.Config;
import utils.Global;

public class MenuAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private ArrayList<MenuItem> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<MenuItem, ArrayList<MenuItem>> _listDataChild;
    /**
     * Receives the notification and font-size settings requests raised from the -2 panel.
     */
    MainActivity mainActivity;
    /**
     * Hold the most recently inflated -2 and -3 panels; each getGroupView call for those ids
     * replaces them.
     */
    View msgView;
    View sharedView;
    DrawerLayout mDrawerLayout;
    /**
     * Switched to a top-menu tab when a tapped category id appears in global.topMenu; the index in
     * that list is used directly as the page index.
     */
    ViewPager viewPager;

    /**
     * Shared state whose topMenu list decides whether a category opens in place or in a new
     * screen.
     */
    Global global;


    public MenuAdapter(Context context, ArrayList<MenuItem> listDataHeader,
                       HashMap<MenuItem, ArrayList<MenuItem>> listChildData, DrawerLayout mDrawerLayout,
                       MainActivity mainActivity, ViewPager viewPager, Global global) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.mainActivity = mainActivity;
        this.mDrawerLayout = mDrawerLayout;
        this.viewPager = viewPager;
        this.global = global;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup: the header at groupPosition is the map key for its child list, so every
        // header, including the -2 and -3 panels, must have a list in the map, or get returns null
        // and the following get(childPosition) throws.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        final MenuItem child = (MenuItem) getChild(groupPosition, childPosition);

        // All child rows share one layout, so any recycled view can be rebound directly; only the
        // label, tag and listener are replaced.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.sub_item_menu_ar, parent, false);
        }

        TextView txtLabel = convertView.findViewById(R.id.txtLabel);
        Button btnItem = convertView.findViewById(R.id.btnSubItem);
        // The id is boxed into the button's tag, and the handler unboxes it from the clicked view
        // with the (int) cast.
        btnItem.setTag(child.getId());
        btnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = (int) view.getTag();
                Log.e("btnSubCat", "clicked" + id);

                //check if in top menu
                boolean inTop = false;
                int idx = 0;
                // Linear search of the top menu; idx ends as the index of the matching entry. For
                // topMenu ids 5, 9 and 12, a tap on 9 breaks with idx 1 and shows page 1, while a
                // tap on 7 runs through the whole list and opens RubriqueActivity instead.
                for (MenuItem mitem : global.topMenu) {
                    if (id == mitem.getId()) {
                        inTop = true;
                        break;
                    }
                    idx++;
                }
                if (inTop) {
                    viewPager.setCurrentItem(idx);
                } else {
                    Intent rubriqueIntent = new Intent(_context, RubriqueActivity.class);
                    // RubriqueActivity receives the category id under the "menu" extra.
                    rubriqueIntent.putExtra("menu", id);
                    _context.startActivity(rubriqueIntent);
                }
                // The drawer closes on either path, from the right edge where this menu's drawer
                // sits.
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        txtLabel.setText(child.getText());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same precondition as getChild: a header without a list in the map makes size() throw.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, final ViewGroup parent) {
        final MenuItem parentItem = (MenuItem) getGroup(groupPosition);

        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // The settings panel is always inflated fresh, ignoring convertView, and tagged -2 so that
        // a later call for a regular header will not reuse it.
        if (parentItem.getId() == -2) {
            msgView = infalInflater.inflate(R.layout.item_menu_param, parent, false);
            convertView = msgView;
            convertView.setTag(-2);
            Button btnFav = convertView.findViewById(R.id.btnFav);
            btnFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("btnFav", "Clicked");
                    // Starts RubriqueActivity without the "menu" extra, unlike category taps.
                    Intent rubriqueIntent = new Intent(_context, RubriqueActivity.class);
                    _context.startActivity(rubriqueIntent);
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }
            });
            Button btnNotif = convertView.findViewById(R.id.btnNotif);
            btnNotif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("btnNotif", "Clicked");
                    // The settings dialogs are delegated to MainActivity, and the drawer is left
                    // open here.
                    mainActivity.showPushParam();
                }
            });
            Button btnSize = convertView.findViewById(R.id.btnSize);
            btnSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("btnSize", "Clicked");
                    mainActivity.showFontParam();
                }
            });
            Button btnApropos = convertView.findViewById(R.id.btnApropos);
            btnApropos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("btnAbout", "Clicked");

                    // The about page opens in WebViewActivity with Config.URL_ABOUT as the "url"
                    // extra.
                    Intent pageIntent = new Intent(_context, WebViewActivity.class);
                    pageIntent.putExtra("url", Config.URL_ABOUT);
                    _context.startActivity(pageIntent);

                }
            });

        } else if (parentItem.getId() == -3) {

            // This panel reuses the button ids btnNotif, btnSize and btnApropos from the -2
            // layout, but here each one opens a different page under Config.URL_ABOUT, and none of
            // them closes the drawer.
            sharedView = infalInflater.inflate(R.layout.item_menu_about, parent, false);
            convertView = sharedView;
            convertView.setTag(-3);
            Button btnNotif = convertView.findViewById(R.id.btnNotif);
            btnNotif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("btnTahrir", "Clicked");
                    String purl = "";
                    try {
                        // The Arabic slug is percent-encoded as UTF-8 bytes before it is appended
                        // to the base URL. Every Java platform must support UTF-8, so the catch
                        // exists only because encode declares the checked exception.
                        purl = URLEncoder.encode("هيأة-التحرير", "UTF-8");
                        Intent pageIntent = new Intent(_context, WebViewActivity.class);
                        pageIntent.putExtra("url", Config.URL_ABOUT + purl);
                        _context.startActivity(pageIntent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });
            Button btnSize = convertView.findViewById(R.id.btnSize);
            btnSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("btnPub", "Clicked");
                    String purl = "";
                    try {
                        purl = URLEncoder.encode("للإشهار", "UTF-8");
                    Intent pageIntent = new Intent(_context, WebViewActivity.class);
                    pageIntent.putExtra("url", Config.URL_ABOUT + purl);
                    _context.startActivity(pageIntent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            Button btnApropos = convertView.findViewById(R.id.btnApropos);
            btnApropos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("btnContact", "Clicked");
                    String purl = "";
                    try {
                        purl = URLEncoder.encode("اتصل-بنا", "UTF-8");
                        Intent pageIntent = new Intent(_context, WebViewActivity.class);
                        pageIntent.putExtra("url", Config.URL_ABOUT + purl);
                        _context.startActivity(pageIntent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });

        } else {

            // A convertView is reused only when its tag is -1, meaning it was built for a regular
            // header; a recycled -2 or -3 panel is dropped, and item_menu_ar is inflated in its
            // place.
            if (convertView != null) {
                if ((int) convertView.getTag() == -1) {

                } else {
                    convertView = infalInflater.inflate(R.layout.item_menu_ar, parent, false);
                    convertView.setTag(-1);
                }
            } else {
                convertView = infalInflater.inflate(R.layout.item_menu_ar, parent, false);
                convertView.setTag(-1);

            }

            // This is always -1 here, because every path above leaves a tag of -1 on convertView.
            int type = (int) convertView.getTag();

            if (type == -1) {
                ImageView imgArrow = convertView.findViewById(R.id.imgArrow);
                RelativeLayout relPlus = convertView.findViewById(R.id.relPlus);

                // The arrow icon mirrors the isExpanded state passed in by the list.
                if (isExpanded) {
                    imgArrow.setImageResource(R.mipmap.ic_moins);
                } else {
                    imgArrow.setImageResource(R.mipmap.ic_plus);
                }

                // Visibility of the plus area comes from the header's own getChilds list, not from
                // the map that getChildrenCount reads, so the two must hold the same children for
                // the icon to match the real expansion.
                if (parentItem.getChilds().size() == 0)
                    relPlus.setVisibility(View.GONE);
                else
                    relPlus.setVisibility(View.VISIBLE);


                TextView txtLabel = convertView.findViewById(R.id.txtLabel);
                txtLabel.setText(parentItem.getText());

                Button btnItem = convertView.findViewById(R.id.btnItem);
                btnItem.setTag(parentItem.getId());
                // The header label uses the same top-menu lookup and fallback as child rows, so
                // tapping it navigates rather than expanding.
                btnItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = (int) view.getTag();
                        Log.e("btnItem", "clicked" + id);

                        //check if in top menu
                        boolean inTop = false;
                        int idx = 0;
                        for (MenuItem mitem : global.topMenu) {
                            if (id == mitem.getId()) {
                                inTop = true;
                                break;
                            }
                            idx++;
                        }
                        if (inTop) {
                            viewPager.setCurrentItem(idx);
                        } else {
                            Intent rubriqueIntent = new Intent(_context, RubriqueActivity.class);
                            rubriqueIntent.putExtra("menu", id);
                            _context.startActivity(rubriqueIntent);
                        }
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                });


                Button btnPlus = convertView.findViewById(R.id.btnPlus);
                // The group position is stored on the plus button so that the toggle below acts on
                // this row's group.
                btnPlus.setTag(groupPosition);
                btnPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int) view.getTag();
                        // parent is the view the list passed in, so this adapter must be attached
                        // to an ExpandableListView or the cast throws ClassCastException.
                        ExpandableListView mExpandableListView = (ExpandableListView) parent;
                        // Expanding or collapsing makes the list redraw this header with the new
                        // isExpanded value, which swaps the plus and minus icon.
                        if (mExpandableListView.isGroupExpanded(pos)) {
                            mExpandableListView.collapseGroup(pos);
                        } else {
                            mExpandableListView.expandGroup(pos);
                        }
                    }
                });
            }

        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, but their taps are handled by the btnSubItem listener set
        // in getChildView.
        return true;
    }
}
