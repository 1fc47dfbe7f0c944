package y

/** Glide's target under the name the views import. */
typealias Target<R> = com.bumptech.glide.request.target.Target<R>
