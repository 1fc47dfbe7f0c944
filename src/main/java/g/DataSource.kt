package g

/** Glide's data source under the name the views import. */
typealias DataSource = com.bumptech.glide.load.DataSource
