/*
 * Shows the recent calls held in LauncherActivity.mCallLogData in a vertical RecyclerView, with an
 * empty-state message when that list is empty. A clear-all button and a per-row delete each ask
 * for confirmation in a full-screen dialog, then change the in-memory list and the SQLite store
 * through CallLogDatabaseHelper. The fragment and its inner adapter share that list by reference,
 * so clearing or removing from it changes what the adapter shows. Scroll and touch handlers record
 * the first fully visible row in HDSupport.CALL_VISIBLESIZE and let Home.sliding take touches only
 * while that index is not above zero. onResume builds a new adapter each time, so the list is read
 * again whenever the fragment returns.
 */
package com.fenvinix.row.calls.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.adapters.items.RecentCallLogModel;
import com.fenvinix.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.home.Home;
import com.fenvinix.row.calls.ui.launcher.LauncherActivity;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class RecentCallLog extends Fragment {



    RecyclerView recyclerView;
    LinearLayout clearLog;
    RelativeLayout bottomLayout;
    /**
     * Static and shared by every instance; it is replaced in onCreateView (only for a non-empty
     * list) and in every onResume, and the row delete handler refreshes the list through this
     * field rather than through its own adapter instance.
     */
    public static RecentCallLogAdapter recentCallLogAdapter;
    /**
     * Static, so it always points at the empty-state view of the most recently created fragment
     * view.
     */
    public static RelativeLayout ErrorMgs;


    /**
     * Six entries with two repeats; a row without a thumbnail takes entry position modulo 6, so
     * position 7 gets index 1, contact_avatar_1.
     */
    @NonNull
    private static List<Integer> avatarImages = Arrays.asList(R.drawable.contact_avatar,
            R.drawable.contact_avatar_1,
            R.drawable.contact_avatar_2,
            R.drawable.contact_avatar_3,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar_2);


    public RecentCallLog() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_recent_call_log, container, false);
        // Resets the shared HDSupport.offset to zero each time this view is built.
        HDSupport.offset = 0;

        ErrorMgs = (RelativeLayout) view.findViewById(R.id.txtErrorMgs);
        clearLog = (LinearLayout) view.findViewById(R.id.imageview_clearLog);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.relative_bottom);
        recyclerView =(RecyclerView)view.findViewById(R.id.recycler_view_recent_call);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        hideSoftKeyboard();

        // Hidden by default and shown again just below only when there are no calls.
        ErrorMgs.setVisibility(View.GONE);

        clearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the button so the confirmation dialog never opens for an already empty
                // list.
                if(LauncherActivity.mCallLogData.size()>0){
                    deleteAll();
                }
            }
        });

        // When the list is empty no adapter is set here; onResume, which runs after this, sets one
        // anyway.
        if (LauncherActivity.mCallLogData.size()==0){
            ErrorMgs.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }else {
            recentCallLogAdapter = new RecentCallLogAdapter(LauncherActivity.mCallLogData);
            recyclerView.setAdapter(recentCallLogAdapter);
            bottomLayout.setVisibility(View.VISIBLE);
        }

        // Applies the value left by the last scroll as soon as a touch starts, before any new
        // scroll is reported; returning false lets the RecyclerView still handle the event. A
        // NullPointerException, for example when Home.sliding is null, is caught and ignored.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (HDSupport.CALL_VISIBLESIZE > 0) {
                        Home.sliding.setTouchEnabled(false);
                    }else{
                        Home.sliding.setTouchEnabled(true);
                    }
                }catch (NullPointerException e){

                }
                return false;
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                final LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                // findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible,
                // and that also counts as top below. If row 3 is the first fully visible one, the
                // value is 3 and the panel stops taking touches.
                HDSupport.CALL_VISIBLESIZE = layoutManager.findFirstCompletelyVisibleItemPosition();

                // Only let the sliding panel take touches while the list is scrolled to the top
                if(HDSupport.CALL_VISIBLESIZE>0){
                    Home.sliding.setTouchEnabled(false);
                }
                else
                {
                    Home.sliding.setTouchEnabled(true);
                }

            }
        });

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does the same as hideSoftKeyboard, but reads the focused view once and reuses it.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // A new layout manager and adapter are built over the current shared list on every resume,
        // so calls added while the fragment was paused appear.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recentCallLogAdapter = new RecentCallLogAdapter(LauncherActivity.mCallLogData);
        recyclerView.setAdapter(recentCallLogAdapter);
        // Object.notify wakes a thread waiting on the recyclerView monitor; it must be called
        // while holding that monitor, or it throws IllegalMonitorStateException.
        synchronized (recyclerView){
            recyclerView.notify();
        }
        // Unlike onCreateView, both branches set all three views, so a list hidden earlier becomes
        // visible again once it has entries.
        if (LauncherActivity.mCallLogData.size()==0){
            ErrorMgs.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }else {
            ErrorMgs.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Has no effect when nothing in the activity holds focus.
     */
    public void hideSoftKeyboard() {

        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

    }



    /**
     * Nothing is deleted until OK is pressed; Cancel only dismisses the dialog.
     */
    private void deleteAll(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_calllog);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
        }
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dialog_bg));
        // Stretches the dialog window to fill the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
        LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.layout_ok);



        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The in-memory list is cleared and the adapter refreshed before the database is
                // touched, so the screen updates even while the delete runs. The RecyclerView
                // itself stays visible here; only the empty message and bottom bar change.
                LauncherActivity.mCallLogData.clear();
                recentCallLogAdapter.notifyDataSetChanged();
                ErrorMgs.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);

                // A helper is opened for this one delete and closed straight after.
                final CallLogDatabaseHelper db = new CallLogDatabaseHelper(getActivity());
                db.deleteAll();
                db.close();
            }
        });


        dialog.show();
    }


    /**
     * Keeps the given list itself rather than a copy, so removals made here also empty
     * LauncherActivity.mCallLogData.
     */
    public class RecentCallLogAdapter extends RecyclerView.Adapter<RecentCallLogAdapter.MyViewHolder> {

        public List<RecentCallLogModel> _data;




        public RecentCallLogAdapter(List<RecentCallLogModel> dataRecentCallLog) {
            this._data = dataRecentCallLog;
        }

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_calllog, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

            final RecentCallLogModel model = _data.get(position);

            // Shows the name unless it is empty or just repeats the number; a call with name ""
            // shows its phone number.
            if (!model.getCall_Name().equals("") && !model.getCall_Name().equals(model.getCall_phoneNumber())) {
                holder.contactName.setText(model.getCall_Name());
            } else {
                holder.contactName.setText(model.getCall_phoneNumber());
            }


            try {
                // A blank or whitespace-only thumbnail string counts as missing, and the
                // position-based avatar is used instead.
                if (model.getThumb()!= null && model.getThumb().trim().length() > 0) {
                    Picasso.with(getContext()).load(model.getThumb()).into(holder.contactPic);
                } else {
                    Picasso.with(getContext()).load(avatarImages.get(position % avatarImages.size())).into(holder.contactPic);
                }
            }catch (OutOfMemoryError e){
                holder.contactPic.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.contact_avatar));
                e.printStackTrace();
            }






            holder.dateText.setText(model.getCallDaylog());

            // Only a duration of exactly "00:00", compared ignoring case, gets the canceled icon;
            // any other value counts as answered.
            if (model.getCall_duration().equalsIgnoreCase("00:00")){
                //call not answered or missed
                holder.inOutIcon.setImageResource(R.drawable.call_canceled);
            }else {
                //call answered
                holder.inOutIcon.setImageResource(R.drawable.sent_call);
            }



            // Toggles the row's delete control; the visibility belongs to the recycled holder, not
            // to the call it shows.
            holder.expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (holder.deleteLayout.getVisibility() == View.GONE) {
                        holder.deleteLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.deleteLayout.setVisibility(View.GONE);
                    }


                }
            });



            holder.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the dialer flag before passing number, name and thumbnail to Home to
                    // place the call.
                    HDSupport.callfromDialerFragment = false;
                    String thumbUri = model.getThumb();
                    String address = model.getCall_phoneNumber();
                    String address_name = model.getCall_Name();

                    Home.instance().setAddresGoToDialerAndCall(address, address_name, thumbUri);

                }
            });

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialogBox = new Dialog(getActivity());
                    dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogBox.setContentView(R.layout.dialog_delete_calllog);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dialogBox.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        dialogBox.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
                    }
                    dialogBox.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dialog_bg));
                    dialogBox.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    LinearLayout cancel = (LinearLayout) dialogBox.findViewById(R.id.layout_cancel);
                    LinearLayout ok = (LinearLayout) dialogBox.findViewById(R.id.layout_ok);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBox.dismiss();
                        }
                    });
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBox.dismiss();
                            // Removes by the position captured at bind time; notifyDataSetChanged
                            // rebinds every row, so each listener gets a fresh position after the
                            // removal.
                            _data.remove(position);
                            recentCallLogAdapter.notifyDataSetChanged();
                            // Removing the last entry switches to the empty-state message and
                            // hides the bottom bar.
                            if (_data.size()<=0){
                                ErrorMgs.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.GONE);
                            }
                            final CallLogDatabaseHelper db = new CallLogDatabaseHelper(getActivity());
                            // Deletes the database row by the call id of the model bound to this
                            // row, not by its list position.
                            db.deleteCalllogId(model.getCall_id());
                            db.close();
                        }
                    });
                    dialogBox.show();
                }
            });


        }

        @Override
        public int getItemCount() {
            // Reads the shared list's current size, so it stays in step with clear-all and row
            // deletes.
            return _data.size();
        }


        /**
         * Looks up each child view once when a row layout is inflated, so binding only sets values
         * and listeners.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView contactPic,inOutIcon;
            TextView contactName;
            TextView dateText;
            RelativeLayout  expandView ,  callView;
            LinearLayout deleteLayout;



            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                contactPic = (ImageView) itemView.findViewById(R.id.contact_pic);
                contactName = (TextView) itemView.findViewById(R.id.contact_name);
                inOutIcon = (ImageView) itemView.findViewById(R.id.image_inorout);
                dateText = (TextView) itemView.findViewById(R.id.text_date);
                expandView = (RelativeLayout) itemView.findViewById(R.id.layoutExpandView);
                deleteLayout = (LinearLayout) itemView.findViewById(R.id.layout_delete);
                callView = (RelativeLayout) itemView.findViewById(R.id.layoutCallView);
            }
        }




    }



}
