package drarano.project.hymns.app.repartee;

import android.support.v7.app.AppCompatActivity;

/**
 * Named only as the type of an unused field in ReparteeListFragment; the repartees are shown by
 * ReparteeContainerFragment.
 */
public class ReparteeListActivity extends AppCompatActivity {

}
