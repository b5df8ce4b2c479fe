package com.ixtebex.germanforkid.funnyui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.vocab.FontLoader
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.R
import kotlin.random.Random

/**
 * Where the child types the name that home and the leaderboards show. An empty name is not
 * stored. Saving a name also gives the user the id under which the leaderboards rank the scores.
 */
class UserNameActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_name)
        val nameText = findViewById<EditText>(R.id.edtUserName)
        nameText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // "." is the stored value of a name that was never set.
        val name = UserPrefs.getUserName(this)
        if (name != ".") nameText.setText(name)

        findViewById<Button>(R.id.btnSaveName).setOnClickListener {
            // Trimmed, so a name of spaces only counts as empty and surrounding spaces are never
            // stored.
            val typed = nameText.text.toString().trim()
            if (typed.isEmpty()) {
                nameText.error = "?"
                return@setOnClickListener
            }
            UserPrefs.setUserName(this, typed)
            // The id is set only while it is still 0, so a later rename keeps the same leaderboard
            // id.
            if (UserPrefs.getUserId(this) == 0) {
                // The lower bound of 1 keeps the id off 0, the value that means none yet.
                UserPrefs.setUserId(this, Random.nextInt(1, Int.MAX_VALUE))
            }
            finish()
        }
    }
}
