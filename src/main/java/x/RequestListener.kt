package x

/** Glide's request listener under the name the views import. */
typealias RequestListener<R> = com.bumptech.glide.request.RequestListener<R>
