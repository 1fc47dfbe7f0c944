package basket

/** The items the user is about to order. */
class Basket
