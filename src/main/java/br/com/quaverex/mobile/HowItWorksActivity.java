package br.com.quaverex.mobile;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quaverex.util.Configuration;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * A four-page walkthrough. On the first run the stored flag is cleared, up navigation is hidden,
 * and the last page shows a button that leads to IntroActivity.
 */
public class HowItWorksActivity extends QuaveRexActivity implements View.OnClickListener {

	boolean isFirstRun = false;
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v13.app.FragmentStatePagerAdapter}.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    ImageButton btnBack;
    Button btnLetsBegin;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Configuration config = this.getConfiguration();

    	// The stored flag is cleared before any page is built, so only this launch counts as the
    	// first run. The isFirstRun field keeps that answer for this instance, and the saved state
    	// keeps it when Android recreates the activity (a rotation, a restore).
    	if (config.getIsFirstRun() || (savedInstanceState != null && savedInstanceState.getBoolean("isFirstRun"))){
    		config.setIsFirstRun(false);
    		this.isFirstRun = true;
    		getActionBar().setDisplayHomeAsUpEnabled(false);
    	} else {
    		getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
    	
    	getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        setContentView(R.layout.activity_know);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        // Fragments receive this activity as their click listener and read its isFirstRun, so it
        // must be set before setAdapter asks for pages.
        mSectionsPagerAdapter.activity = this;
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		// Hidden here and never shown by this class.
		btnBack.setVisibility(View.GONE);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.titles);
        titleIndicator.setViewPager(mViewPager);
        titleIndicator.setFillColor(getResources().getColor(R.color.yellow));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFirstRun", this.isFirstRun);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

    	/**
    	 * Passed to every fragment that getItem creates; it is assigned right after construction.
    	 */
    	public HowItWorksActivity activity;
    	
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return new PlaceholderFragment(position, activity);
        }

        /**
         * Must match the cases 0 to 3 in onCreateView and the last-page index 3 checked in
         * onClick.
         */
        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	return null;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The section number shown by this fragment.
         */
    	private int sectionNumber;
    	private HowItWorksActivity activity;

        /**
         * Android needs a public no-argument constructor to recreate fragments.
         */
        public PlaceholderFragment() { }
                
        public PlaceholderFragment(int position, HowItWorksActivity activity) {
        	this.sectionNumber = position;
        	this.activity = activity;
        	// Kept in the arguments, which Android gives back to a fragment it recreates.
        	Bundle args = new Bundle();
        	args.putInt("sectionNumber", position);
        	setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A fragment recreated through the no-argument constructor gets both back here.
            this.sectionNumber = getArguments().getInt("sectionNumber");
            this.activity = (HowItWorksActivity) getActivity();
            View rootView = inflater.inflate(R.layout.fragment_works, container, false);
            ImageView imgKnow 		 = (ImageView) rootView.findViewById(R.id.imgKnow);
            TextView txtInstructions = (TextView) rootView.findViewById(R.id.txtInstructions);
            Button btnLetsBegin = (Button) rootView.findViewById(R.id.btnLetsBegin);
            // Hidden by default; only the last page shows it, and only on the first run.
            btnLetsBegin.setVisibility(View.GONE);
            btnLetsBegin.setOnClickListener(this.activity);

            switch (this.sectionNumber) {
                case 0:
                    // Each page uses the _nz image variant when isNewZealand() is true, while the
                    // text stays the same.
                    if (isNewZealand())
                    {
                        imgKnow.setImageResource(R.drawable.img_comofunciona_slide01_nz);
                    }
                    else
                    {
                        imgKnow.setImageResource(R.drawable.img_comofunciona_slide01);
                    }

                    txtInstructions.setText(getString(R.string.works_step1_text));
                    break;
                case 1:
                    if (isNewZealand())
                    {
                        imgKnow.setImageResource(R.drawable.img_comofunciona_slide02_nz);
                    }
                    else
                    {
                        imgKnow.setImageResource(R.drawable.img_comofunciona_slide02);
                    }
                    txtInstructions.setText(getString(R.string.works_step2_text));
                    break;
                case 2:
                    if (isNewZealand())
                    {
                        imgKnow.setImageResource(R.drawable.img_comofunciona_slide03_nz);
                    }
                    else
                    {
                        imgKnow.setImageResource(R.drawable.img_comofunciona_slide03);
                    }
                    txtInstructions.setText(getString(R.string.works_step3_text));
                    break;
                case 3:
                    if (isNewZealand())
                    {
                        imgKnow.setImageResource(R.drawable.img_comofunciona_slide04_nz);
                    }
                    else
                    {
                        imgKnow.setImageResource(R.drawable.img_comofunciona_slide04);
                    }

                    if (this.activity.isFirstRun){
                        btnLetsBegin.setVisibility(View.VISIBLE);
                    }
                    
                    txtInstructions.setText(getString(R.string.works_step4_text));
                    break;
            }

            return rootView;
        }

    }

	@Override
	public void onClick(View v) {
		// Clicks act only on the first run and only on the last page. CLEAR_TOP removes any
		// activities above an existing IntroActivity in the task, and finish() keeps Back from
		// returning to the walkthrough.
		if(this.isFirstRun)
		{
			if (mViewPager.getCurrentItem() == 3){
				if (this.isFirstRun){
					Intent intent = new Intent(this, IntroActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			}
		}
	}

}
