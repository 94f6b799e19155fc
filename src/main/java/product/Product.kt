package product

/**
 * Something the IAP warehouse stores and appraises: kept under its id.
 */
interface Product {
    val id: String
}
