// Stand-in for the shrunk activity base class: the androidx AppCompatActivity does its work.
package f;

import androidx.appcompat.app.AppCompatActivity;

public class n_2 extends AppCompatActivity {
}
